/*
 * Shows a JSON array of brand objects as list rows. Each row is inflated from brand_lst only once,
 * and its views are cached in a ViewHolder stored as the view's tag. On every bind, the object at
 * that position supplies the "titleName" text. The array is held by reference, so setData swaps
 * what the next layout pass reads.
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
 * 品牌列表适配器
 */
public class BrandAdapter extends BaseAdapter {

	/**
	 * json对象数据
	 */
	JSONArray JsonData = new JSONArray();
	
	/**
	 * 上下文对象
	 */
	private Context mContext;
	/**
	 * 创建handler对象
	 */
	Handler mHandler;

	public BrandAdapter(Context context, JSONArray CxJson, Handler mHandler) {
		mContext = context;
		this.mHandler = mHandler;
		this.JsonData = CxJson;
	}

	@Override
	public int getCount() {
		// The count follows whichever array is current, so an empty array produces no rows.
		return JsonData.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject returns null rather than throwing when the slot is missing or is not an
		// object.
		return JsonData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Only a fresh view is inflated and searched; a recycled view reuses the holder saved in
		// its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.brand_lst, parent, false);
			vh = new ViewHolder();
			vh.iv_Img = (ImageView) convertView.findViewById(R.id.iv_item_1);
			vh.tv_Text = (TextView) convertView.findViewById(R.id.tv_title_1);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		try {
			// getJSONObject throws for a non-object slot, and the catch then leaves a recycled row
			// showing its previous title. A missing "titleName" key gives an empty string instead.
			JSONObject tmpJson = JsonData.getJSONObject(position);
			vh.tv_Text.setText(tmpJson.optString("titleName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		public ImageView iv_Img;
		public TextView tv_Text;
		public MyGridView1 gr_Category;

	}

	/**
	 * 
	 * @Title:setData
	 * @Description: 设置数据
	 * @param JsonData
	 * @return void 返回类型
	 */
	public void setData(JSONArray JsonData) {
		// Only the reference changes, so the list keeps its old rows until the owner calls
		// notifyDataSetChanged.
		this.JsonData = JsonData;
	}
}
