/*
 * Shows message-center entries from a JSON array, with an icon, type label, time and contents per
 * row. Each row's views are looked up once and cached in a tagged holder. On bind, "messageIcon"
 * is used as a drawable resource id, and "messageType" 1, 2 or 3 selects one of three fixed
 * labels. setData swaps the backing array by reference.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterAdapter extends BaseAdapter {
	
	JSONArray JsonData = new JSONArray();
	private Context mContext;
	Handler mHandler;
	
	public MessageCenterAdapter(Context context, JSONArray CxJson, Handler mHandler) {
		mContext = context;
		this.mHandler = mHandler;
		this.JsonData = CxJson;
	}
	
	@Override
	public int getCount() {
		// The row count is the current array length; an empty array shows no messages.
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
		// Only a fresh row is inflated; recycled rows reuse their tagged holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_message_center, parent, false);
			vh = new ViewHolder();
			vh.img_Icon = (ImageView) convertView.findViewById(R.id.img_icon);
			vh.tv_Message_Type = (TextView) convertView.findViewById(R.id.tv_Message_Type);
			vh.tv_Message_Time = (TextView) convertView.findViewById(R.id.tv_Message_Time);
			vh.tv_Message_Contents = (TextView) convertView.findViewById(R.id.tv_Message_Contents);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject tmpJson = JsonData.getJSONObject(position);
			// The integer is treated as a drawable resource id, so the data must carry a valid
			// R.drawable value.
			vh.img_Icon.setImageResource(tmpJson.getInt("messageIcon"));
			// For a type other than 1, 2 or 3, no label is set, and a recycled row keeps its
			// previous label. For example, type 2 shows the second label, while type 5 shows
			// whatever the row showed before.
			int type=tmpJson.getInt("messageType");
			if(type==1) {
				vh.tv_Message_Type.setText("促销优惠");
			} else if(type==2) {
				vh.tv_Message_Type.setText("订单动态");
			} else if(type==3) {
				vh.tv_Message_Type.setText("系统公告");
			}
			// getString throws on a missing key, so a missing "messageContents" also skips the
			// time. The icon and label set above stay.
			vh.tv_Message_Contents.setText(tmpJson.getString("messageContents"));
			vh.tv_Message_Time.setText(tmpJson.getString("messageTime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	class ViewHolder {
		public ImageView img_Icon;
		public TextView tv_Message_Type;
		public TextView tv_Message_Time;
		public TextView tv_Message_Contents;
		
	}
	
	public void setData(JSONArray JsonData) {
		// The list refreshes only after notifyDataSetChanged is called for the new array.
		this.JsonData = JsonData;
	}
}
