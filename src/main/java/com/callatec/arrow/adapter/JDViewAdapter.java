package com.callatec.arrow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callatec.arrow.R;
import com.callatec.arrow.bean.AdverNotice;

import java.util.List;

/**
 * The notices of the home ticker (JDAdverView): each row shows the notice's tag and its title.
 */
public class JDViewAdapter {
	private List<AdverNotice> mDatas;

	public JDViewAdapter(List<AdverNotice> datas) {
		mDatas = datas;
	}

	public int getCount() {
		return mDatas.size();
	}

	public AdverNotice getItem(int position) {
		return mDatas.get(position);
	}

	/**
	 * Binds the notice at this position into convertView, inflating a row when it is null.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_home_center_kb, parent, false);
		}
		AdverNotice notice = getItem(position);
		((TextView) convertView.findViewById(R.id.tag)).setText(notice.getTag());
		((TextView) convertView.findViewById(R.id.title)).setText(notice.getTitle());
		return convertView;
	}
}
