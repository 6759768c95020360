/*
 * Shows a JSON array of search entries as single-line rows, taking each row's text from the name
 * key of the object at that position. Rows are recycled through a ViewHolder in the view tag, and
 * setData swaps the array by reference.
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

public class SearchAdapter extends BaseAdapter {
	JSONArray cxJson = new JSONArray();
	Handler mHandler;
	private Context mContext;

	public SearchAdapter(Context mContext, JSONArray CxJson, Handler handler) {
		this.mContext = mContext;
		mHandler = handler;
		cxJson = CxJson;
	}

	@Override
	public int getCount() {
		return cxJson.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject returns null rather than throwing for a missing or non-object element.
		return cxJson.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_hot_listview_item, parent, false);
			vh = new ViewHolder();
			vh.tv_Text = (TextView) convertView.findViewById(R.id.tv_itemName);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		try {
			// getJSONObject throws for a non-object element; the catch leaves a recycled row
			// showing its old text.
			JSONObject tmpJson = cxJson.getJSONObject(position);
			// optString returns a default instead of throwing when name is absent.
			vh.tv_Text.setText(tmpJson.optString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public void setData(JSONArray jsonData) {
		// The caller must call notifyDataSetChanged after this for the list to redraw.
		this.cxJson = jsonData;
	}

	class ViewHolder {
		public ImageView iv_Img;
		public TextView tv_Text;
	}

}
