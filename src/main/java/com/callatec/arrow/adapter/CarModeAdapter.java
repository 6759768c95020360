/*
 * Lists car types from a JSON array and shows each object's "carModeName" in a single text view.
 * Rows are inflated from car_mode_list_item once and reuse their cached holder afterwards. setData
 * swaps the backing array by reference.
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
import com.callatec.arrow.widget.MyGridView1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汽车类型adapter
 */
public class CarModeAdapter extends BaseAdapter {

	JSONArray JsonData = new JSONArray();
	private Context mContext;
	Handler mHandler;

	public CarModeAdapter(Context context, JSONArray CxJson, Handler mHandler) {
		mContext = context;
		this.mHandler = mHandler;
		this.JsonData = CxJson;
	}

	@Override
	public int getCount() {
		// An empty array gives zero rows, and getView is never called for it.
		return JsonData.length();
	}

	@Override
	public Object getItem(int position) {
		return JsonData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Only the text view is looked up; the other holder fields stay null for this layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.car_mode_list_item, parent, false);
			vh = new ViewHolder();
			vh.tv_Text = (TextView) convertView.findViewById(R.id.tv_title_1);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		try {
			// If the slot is not an object, the catch leaves a recycled row's earlier name on
			// screen. A missing key shows an empty string.
			JSONObject tmpJson = JsonData.getJSONObject(position);
			vh.tv_Text.setText(tmpJson.optString("carModeName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Only tv_Text is assigned in getView, so iv_Img and gr_Category are null for every holder
	 * made here.
	 */
	class ViewHolder {
		public ImageView iv_Img;
		public TextView tv_Text;
		public MyGridView1 gr_Category;

	}

	public void setData(JSONArray JsonData) {
		// Replacing the array takes effect only after the list is notified to redraw.
		this.JsonData = JsonData;
	}
}
