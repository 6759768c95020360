/*
 * Binds a JSON array of news objects to list rows with an image and two text lines. Each row reads
 * the keys newsUrl, newsType and newsContents from the object at its position, and the image is
 * handed to UILUtils.displayImage with the row's ImageView. setData only swaps the backing array,
 * so the caller must call notifyDataSetChanged for the list to redraw.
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
import com.callatec.arrow.utils.UILUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsInfoAdapter extends BaseAdapter {
	Handler mHandler;
	JSONArray mData;
	private Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public NewsInfoAdapter(Context mContext, JSONArray data, Handler handler) {
		this.mContext = mContext;
		mHandler = handler;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject returns null instead of throwing when the element is missing or is not an
		// object.
		return mData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setData(JSONArray data) {
		this.mData = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Inflation and findViewById run only for fresh rows; recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_info_item, parent, false);
			vh = new ViewHolder();
			vh.iv_Img = (ImageView) convertView.findViewById(R.id.iv_item);
			vh.tv_NewsType = (TextView) convertView.findViewById(R.id.tv_NewsType);
			vh.tv_NewsContents = (TextView) convertView.findViewById(R.id.tv_NewsContents);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		JSONObject temp = mData.optJSONObject(position);
		// getString throws when newsUrl is absent, and the exception is caught here so the two
		// text lines below are still set.
		try {
			UILUtils.displayImage(mContext, temp.getString("newsUrl"), vh.iv_Img);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// optString returns a default instead of throwing, so a missing newsType or newsContents
		// key never interrupts the bind.
		vh.tv_NewsType.setText(temp.optString("newsType"));
		vh.tv_NewsContents.setText(temp.optString("newsContents"));

		return convertView;
	}

	class ViewHolder {
		public ImageView iv_Img;
		public TextView tv_NewsType;
		public TextView tv_NewsContents;
	}
}
