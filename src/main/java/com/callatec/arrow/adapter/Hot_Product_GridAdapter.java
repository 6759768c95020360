/*
 * Shows hot products in a grid, with an image, name, price and type per cell, taken from a JSON
 * array. Cells are inflated once and their views are cached in a tagged holder. The "GoodsIcon"
 * URL controls the image: an empty string removes it from the layout, and any other value shows it
 * and loads it through UILUtils. setData swaps the array by reference.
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

/**
 * 热门商品网格的适配器
 */
public class Hot_Product_GridAdapter extends BaseAdapter {

	/**
	 * This has no default value, so the constructor must receive a non-null array before getCount
	 * runs.
	 */
	JSONArray mData;
	private Context mContext;
	Handler mHandler;
	public Hot_Product_GridAdapter(Context context, JSONArray data, Handler mHandler) {
		mContext = context;
		this.mHandler = mHandler;
		this.mData = data;
	}

	@Override
	public int getCount() {
		// The count follows the current array's length; an empty array yields an empty grid.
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

	public void setData(JSONArray data) {
		// The grid shows the new array only after the caller triggers notifyDataSetChanged.
		mData = data;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Inflation and the four lookups happen only for fresh cells; recycled ones reuse the
		// tagged holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.hot_product_gridview_item, parent, false);
			vh = new ViewHolder();
			vh.iv_Img = (ImageView) convertView.findViewById(R.id.iv_item);
			vh.tv_ProductName = (TextView) convertView.findViewById(R.id.tv_ProductName);
			vh.tv_ProductPrice = (TextView) convertView.findViewById(R.id.tv_ProductPrice);
			vh.tv_ProductType = (TextView) convertView.findViewById(R.id.tv_ProductType);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		JSONObject temp = mData.optJSONObject(position);
		try {
			// getString throws when "GoodsIcon" is absent. The catch then leaves the image
			// visibility and picture from the cell's previous use.
			String productUrl=temp.getString("GoodsIcon");
			// 没有图片地址时隐藏图片
			if(productUrl.equalsIgnoreCase("")) {
				// GONE removes the image's space in the layout, so the text moves up.
				vh.iv_Img.setVisibility(View.GONE);
			} else {
				// Visibility is restored explicitly because a recycled cell may have been hidden
				// by an earlier empty URL.
				vh.iv_Img.setVisibility(View.VISIBLE);
				UILUtils.displayImage(mContext, productUrl, vh.iv_Img);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// These lines sit outside the try, so the three text fields update even when the icon key
		// is missing. Absent keys show "".
		vh.tv_ProductPrice.setText(temp.optString("GoodsPrice"));
		vh.tv_ProductType.setText(temp.optString("GoodsType"));
		vh.tv_ProductName.setText(temp.optString("GoodsName"));
		return convertView;
	}

	class ViewHolder {
		public ImageView iv_Img;
		public TextView tv_ProductName;
		public TextView tv_ProductPrice;
		public TextView  tv_ProductType;
		
	}
}
