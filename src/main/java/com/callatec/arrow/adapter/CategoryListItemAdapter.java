/*
 * Adapts a JSONArray of sub-category objects to grid cells. It inflates category_lst_sub_item only
 * when no recycled view is offered and sets each cell's text from the object at that position. The
 * count and items come straight from the array passed to the constructor, so there are no rows
 * when the array is empty.
 */
package com.callatec.arrow.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callatec.arrow.R;

import org.json.JSONArray;

/**
 * The sub-category grid of one category row: each cell shows the JSON object's "name".
 */
public class CategoryListItemAdapter extends BaseAdapter {
	JSONArray mData;
	private Context mContext;

	public CategoryListItemAdapter(Context context, JSONArray data, Handler handler) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.length();
	}

	@Override
	public Object getItem(int position) {
		return mData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with attachToRoot false so that the grid itself adds the cell.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.category_lst_sub_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(mData.optJSONObject(position).optString("name"));
		return convertView;
	}
}
