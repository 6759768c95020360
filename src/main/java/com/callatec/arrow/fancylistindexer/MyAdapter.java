/*
 * Binds a list of GoodMan to item_car_type rows that show the name and an index letter. The letter
 * is the first char of the pinyin key. It stays visible only when the previous row's key starts
 * with a different letter, so the list must already be sorted by pinyin for each letter to head
 * exactly one run of rows.
 */
package com.callatec.arrow.fancylistindexer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callatec.arrow.R;

import java.util.ArrayList;

/**
 * The sorted brand list; the first brand of each initial letter shows the letter above it.
 */
public class MyAdapter extends BaseAdapter {
	private ArrayList<GoodMan> persons;
	private Context mContext;

	public MyAdapter(ArrayList<GoodMan> persons, Context context) {
		this.persons = persons;
		mContext = context;
	}

	@Override
	public int getCount() {
		return persons.size();
	}

	@Override
	public Object getItem(int position) {
		return persons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as is; text and visibility are both set on every call, so
			// no header is left stale from another position.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_car_type, parent, false);
		}
		GoodMan goodMan = persons.get(position);
		String letter = goodMan.getPinyin().substring(0, 1);
		TextView tv_index = (TextView) convertView.findViewById(R.id.tv_index);
		tv_index.setText(letter);
		// For example, with keys "BAO", "BEN" and "CAI", "B" shows on row 0, is hidden on row 1,
		// and "C" shows on row 2.
		tv_index.setVisibility(position > 0 && persons.get(position - 1).getPinyin().startsWith(letter) ? View.GONE
				: View.VISIBLE);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(goodMan.getName());
		return convertView;
	}
}
