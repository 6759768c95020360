/*
 * Shows a purchase list from a JSON array, with one row per object. The row layout is inflated
 * once and its four views are cached in a ViewHolder kept as the view's tag. Each bind then loads
 * "goodsurl" into the image through UILUtils and copies the name, price and quantity strings into
 * their text views. setData replaces the backing array by reference.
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
 * 
 * @ClassName: BuyListAdapter
 * @Description: 购买列表的加载适配器
 */
public class BuyListAdapter extends BaseAdapter {

	/**
	 * 保存json数据
	 */
	JSONArray JsonData = new JSONArray();
	/**
	 * 上下文对象
	 */
	private Context mContext;
	
	/**
	 * Handler对象
	 */
	Handler mHandler;

	public BuyListAdapter(Context context, JSONArray CxJson, Handler mHandler) {
		mContext = context;
		this.mHandler = mHandler;
		this.JsonData = CxJson;
	}

	@Override
	public int getCount() {
		// The row count is the current array length; an empty array yields an empty list.
		return JsonData.length();
	}

	@Override
	public Object getItem(int position) {
		return JsonData.optJSONObject(position);
	}

	/**
	 * Ids equal positions, so the same id refers to a different item after setData.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// The holder lookup runs once per inflated view; recycled rows skip every findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.buy_goods_list_item, parent, false);
			vh = new ViewHolder();
			vh.img_goods = (ImageView) convertView.findViewById(R.id.img_goods);
			vh.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			vh.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
			vh.tv_Goods_Num = (TextView) convertView.findViewById(R.id.tv_Goods_Num);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		try {
			// If this slot is not a JSON object, the exception skips all four updates below, and a
			// reused row keeps the previous item's image and text.
			JSONObject tmpJson = JsonData.getJSONObject(position);
			UILUtils.displayImage(mContext, tmpJson.optString("goodsurl"), vh.img_goods);
			// optString returns "" for an absent key, so a missing field shows blank rather than
			// aborting the row. For example, {"goodsname":"A"} shows name A with an empty price
			// and quantity.
			String goodsName=tmpJson.optString("goodsname");
			String goodsPrice=tmpJson.optString("goodsprice");
			String goodsNum=tmpJson.optString("goodsnum");
			vh.tv_goods_name.setText(goodsName);
			vh.tv_goods_price.setText(goodsPrice);
			// The quantity is shown as the raw string, with no formatting.
			vh.tv_Goods_Num.setText(goodsNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}
	
	/**
	 * 
	 * @ClassName: ViewHolder
	 * @Description: 定义一个ViewHolder
	 */
	class ViewHolder {
		/**
		 * 商品图片
		 */
		public ImageView img_goods;
		/**
		 * 商品名称
		 */
		public TextView tv_goods_name;
		/**
		 * 商品价格
		 */
		public TextView tv_goods_price;
		/**
		 * 商品数量
		 */
		public TextView tv_Goods_Num;
	}

	/**
	 * 
	 * @Title:setData
	 * @Description: 设置数据
	 * @param JsonData
	 * @return void 返回类型
	 */
	public void setData(JSONArray JsonData) {
		// This does not refresh the list; the owner must still call notifyDataSetChanged.
		this.JsonData = JsonData;
	}
}
