/*
 * Binds a JSON array of orders to rows that show price, item count, status, an action button and a
 * nested horizontal list of the order's entries. The button caption is chosen from the status
 * string and, for completed orders, from the isComment flag. Each bind creates a fresh
 * CpListViewAdapter over the order's wp array and passes it the handler given to this adapter.
 * setData replaces the array without redrawing.
 */
package com.callatec.arrow.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.callatec.arrow.R;
import com.callatec.arrow.utils.NumberUtils;
import com.callatec.arrow.widget.HorizontalListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends BaseAdapter {
	JSONArray JsonData = new JSONArray();
	Handler mHandler;
	private Context mContext;

	public OrderListAdapter(Context mContext, JSONArray CxJson, Handler handler) {
		this.mContext = mContext;
		mHandler = handler;
		JsonData = CxJson;
	}

	@Override
	public int getCount() {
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
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_list, parent, false);
			vh = new ViewHolder();
			vh.lv_Cp = (HorizontalListView) convertView.findViewById(R.id.lv_Cp);
			vh.tv_Price = (TextView) convertView.findViewById(R.id.tv_Price);
			vh.btn_Oprater = (Button) convertView.findViewById(R.id.btn_Do);
			vh.tv_OrderStatus = (TextView) convertView.findViewById(R.id.tv_OrderStatus);
			vh.tv_AllNum = (TextView) convertView.findViewById(R.id.tv_AllNum);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		try {
			// getJSONObject throws when the element is not an object; the catch then skips every
			// step below, and the row is returned bound as far as it got.
			JSONObject tmpJson = JsonData.getJSONObject(position);
			// optDouble yields NaN when orderPrice is missing; the formatting itself is done by
			// NumberUtils.
			vh.tv_Price.setText(NumberUtils.formatPrice(tmpJson.optDouble("orderPrice")));
			vh.tv_AllNum.setText("共" + tmpJson.optString("orderCount") + "件");
			String orderStatus = tmpJson.optString("orderStatus");
			vh.tv_OrderStatus.setText(orderStatus);
			// These three statuses set their own button text; any other status gets the layout's
			// 查看, so a reused view does not keep the text of the order it showed before.
			if (orderStatus.equalsIgnoreCase("待付款")) {
				vh.btn_Oprater.setText("去支付");
			} else if (orderStatus.equalsIgnoreCase("已完成")) {
				// optInt gives 0 when isComment is missing or not numeric, so such an order falls
				// into the 去评价 branch; any non-zero value, e.g. 1, shows 查看评价.
				int isComment = tmpJson.optInt("isComment");
				if (isComment == 0) {
					vh.btn_Oprater.setText("去评价");
				} else {
					vh.btn_Oprater.setText("查看评价");
				}
			} else if (orderStatus.equalsIgnoreCase("待收货")) {
				vh.btn_Oprater.setText("确认收货");
			} else {
				vh.btn_Oprater.setText("查看");
			}
			// A new listener is set on every bind, replacing the one left by the order this
			// recycled button showed before.
			vh.btn_Oprater.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			// getJSONArray throws if wp is absent, in which case the nested list keeps whatever
			// adapter it had.
			CpListViewAdapter cplstAdapter = new CpListViewAdapter(mContext, tmpJson.getJSONArray("wp"), mHandler);
			vh.lv_Cp.setAdapter(cplstAdapter);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public void setData(JSONArray JsonData) {
		this.JsonData = JsonData;
	}

	class ViewHolder {
		public TextView tv_Price;
		public TextView tv_AllNum;
		public TextView tv_OrderStatus;
		public Button btn_Oprater;
		public HorizontalListView lv_Cp;
	}
}
