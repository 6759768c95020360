/*
 * Feeds a grid with icon-and-label cells from two parallel arrays: drawable resource ids and the
 * names shown under them, both read at the same position. Views are recycled through a ViewHolder
 * kept in each view's tag, so inflation and view lookup happen only once per recycled cell.
 */
package com.callatec.arrow.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatec.arrow.R;

public class MyGridAdapter extends BaseAdapter {
	Handler mHandler;
	private Context mContext;
	int[] mFunction;
	String[] mFunctionName;

	public MyGridAdapter(Context mContext, int[] function, String[] functionName, Handler handler) {
		this.mContext = mContext;
		mHandler = handler;
		mFunction = function;
		mFunctionName = functionName;
	}

	@Override
	public int getCount() {
		// The count comes only from the icon array, so the name array must be at least as long or
		// getView throws ArrayIndexOutOfBoundsException.
		return mFunction.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the boxed position itself, not an array entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A null convertView means no recycled cell is available, so a new one is inflated and its
		// holder is attached as the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, parent, false);
			vh = new ViewHolder();
			vh.iv_Img = (ImageView) convertView.findViewById(R.id.iv_Home_Center_Menu_Item);
			vh.tv_Text = (TextView) convertView.findViewById(R.id.tv_Home_Center_Menu_Item);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.iv_Img.setImageResource(mFunction[position]);
		vh.tv_Text.setText(mFunctionName[position]);
		return convertView;
	}

	class ViewHolder {
		public ImageView iv_Img;
		public TextView tv_Text;
	}
}
