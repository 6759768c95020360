/*
 * Adapts a JSONArray of order goods to image cells, loading each cell's ImageView through UILUtils
 * from the object's cpUrl. The array can be replaced with setData, and the caller must then notify
 * the adapter itself.
 */
package com.callatec.arrow.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.callatec.arrow.R;
import com.callatec.arrow.utils.UILUtils;

import org.json.JSONArray;

/**
 * The goods image strip of an order: one image per JSON object, from its "cpUrl".
 */
public class CpListViewAdapter extends BaseAdapter {
	JSONArray mData;
	private Context mContext;

	public CpListViewAdapter(Context context, JSONArray data, Handler handler) {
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

	/**
	 * Does not notify; call notifyDataSetChanged after replacing the data.
	 */
	public void setData(JSONArray data) {
		mData = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new cell is inflated only when no recycled view is offered.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cp_listview_item, parent, false);
		}
		// This runs for recycled cells too, so the ImageView is handed this position's cpUrl each
		// time rather than keeping an older row's image.
		UILUtils.displayImage(mContext, mData.optJSONObject(position).optString("cpUrl"),
				(ImageView) convertView.findViewById(R.id.iv_item));
		return convertView;
	}
}
