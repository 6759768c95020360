/*
 * Lists RecordInfo items by name, one text view per row, from an ArrayList held by reference. Rows
 * are recycled through a ViewHolder stored in each view's tag.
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
import com.callatec.arrow.bean.RecordInfo;

import java.util.ArrayList;

public class RecordAdapter extends BaseAdapter {
	private Context mContext;
	ArrayList<RecordInfo> mLstRecordInfo;
	Handler mHandler;

	public RecordAdapter(Context mContext, ArrayList<RecordInfo> lstRecordInfo, Handler handler) {
		this.mContext = mContext;
		mHandler = handler;
		mLstRecordInfo = lstRecordInfo;
	}
	@Override
	public int getCount() {
		return mLstRecordInfo.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the RecordInfo itself; ArrayList.get throws IndexOutOfBoundsException for a
		// position outside the list.
		return mLstRecordInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.record_listview_item, parent, false);
			vh = new ViewHolder();
			vh.tv_Text = (TextView) convertView.findViewById(R.id.tv_itemName);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		RecordInfo tmpRinfo = mLstRecordInfo.get(position);
		// Only the record name is shown in each row.
		vh.tv_Text.setText(tmpRinfo.getRecordName());
		return convertView;
	}

	public void setData(ArrayList<RecordInfo> lstData) {
		// Replaces the list reference, so getCount reports the new size at once, but the list is
		// not redrawn until the caller calls notifyDataSetChanged.
		mLstRecordInfo = lstData;
	}
	class ViewHolder {
		public ImageView iv_Img;
		public TextView tv_Text;
	}
}
