/*
 * Shows promotion entries from a JSON array, with an image and a name per row. Each row's two
 * views are cached once in a tagged ViewHolder. Each bind loads the "cxUrl" image through UILUtils
 * and sets the "name" text. setData replaces the array that count, item and bind all read, by
 * reference.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类是促销信息ListView的适配器
 */
public class CxListViewAdapter extends BaseAdapter {

	/**
	 * 保存json数据
	 */
	JSONArray cxJson = new JSONArray();
	/**
	 * Context上下文对象
	 */
	private Context mContext;

	/**
	 * Handler对象
	 */
	Handler mHandler;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param CxJson
	 * @param mHandler
	 */
	public CxListViewAdapter(Context context, JSONArray CxJson, Handler mHandler) {
		mContext = context;
		this.mHandler = mHandler;
		this.cxJson = CxJson;
	}

	@Override
	public int getCount() {
		// An empty array gives no rows; the count always reflects the array set most recently.
		return cxJson.length();
	}

	@Override
	public Object getItem(int position) {
		// This returns null for a slot that is not a JSON object, rather than throwing.
		return cxJson.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A new row is inflated and searched once; recycled rows reuse the holder from their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.cu_xiao_listview_item, parent, false);
			vh = new ViewHolder();
			vh.iv_Img = (ImageView) convertView.findViewById(R.id.iv_item);
			vh.tv_Text = (TextView) convertView.findViewById(R.id.tv_itemName);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		try {
			// When the slot is not an object, the exception skips the image and the name. A reused
			// row then keeps the previous promotion.
			JSONObject tmpJson = cxJson.getJSONObject(position);
			// A missing "cxUrl" gives an empty string, which is passed on unchanged to UILUtils.
			UILUtils.displayImage(mContext, tmpJson.optString("cxUrl"), vh.iv_Img);
			vh.tv_Text.setText(tmpJson.optString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * 
	 * @ClassName: ViewHolder
	 * @Description: 声明ViewHolder
	 */
	class ViewHolder {
		/**
		 * 促销图片
		 */
		public ImageView iv_Img;
		/**
		 * 促销商品名称
		 */
		public TextView tv_Text;
	}

	/**
	 * 
	 * @Title:setData
	 * @Description: 设置数据
	 * @param JsonData
	 * @return void 返回类型
	 */
	public void setData(JSONArray JsonData) {
		// Only the reference changes; the list redraws after notifyDataSetChanged.
		this.cxJson = JsonData;
	}
}
