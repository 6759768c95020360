/*
 * Shows the details of one order whose JSON text arrives in the "jsonData" intent extra. initUI
 * binds the views through initView, parses the JSON once, fills the text fields and a horizontal
 * strip of product images, then picks button labels and visible sections from the order status
 * string. The back arrow finishes the activity, and btn_Do opens CommentActivity only for a
 * completed order that has not yet been commented.
 */
package com.callatec.arrow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatec.arrow.adapter.CpListViewAdapter;
import com.callatec.arrow.utils.NumberUtils;
import com.callatec.arrow.widget.HorizontalListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends Activity implements View.OnClickListener {
	TextView tv_Order_Number, tv_Order_Status, tv_Name,tv_Phone;
	TextView tv_Address,tv_AllNum,tv_BuyMode,tv_Jf,tv_OrderTime,tv_Price,tv_Ps;
	HorizontalListView lv_Cp;
	Button btn_Cancel,btn_Do;
	RelativeLayout rl_Wl;
	TextView tv_Wl_Status;
	LinearLayout ll_Time;
	
	JSONArray orderJson = new JSONArray();
	/**
	 * Passed to CpListViewAdapter; it adds no message handling beyond the base class.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initUI();
	}

	private void initView() {
		findViewById(R.id.img_back).setOnClickListener(this);
		tv_Order_Number = (TextView) findViewById(R.id.tv_Order_Number);
		tv_Order_Status=(TextView) findViewById(R.id.tv_Order_Status);
		tv_Name=(TextView) findViewById(R.id.tv_Name);
		tv_Phone=(TextView) findViewById(R.id.tv_Phone);
		
		tv_Address=(TextView) findViewById(R.id.tv_Address);
		lv_Cp=(HorizontalListView) findViewById(R.id.lv_Cp);
		tv_AllNum=(TextView) findViewById(R.id.tv_AllNum);
		tv_BuyMode=(TextView) findViewById(R.id.tv_BuyMode);
		tv_Ps=(TextView) findViewById(R.id.tv_Ps);
		tv_Jf=(TextView) findViewById(R.id.tv_Jf);
		tv_Price=(TextView) findViewById(R.id.tv_Price);
		tv_OrderTime=(TextView) findViewById(R.id.tv_OrderTime);
		
		btn_Cancel=(Button) findViewById(R.id.btn_Cancel);
		btn_Do=(Button) findViewById(R.id.btn_Do);
		rl_Wl=(RelativeLayout) findViewById(R.id.rl_Wl);
		tv_Wl_Status=(TextView) findViewById(R.id.tv_Wl_Status);
		ll_Time=(LinearLayout) findViewById(R.id.ll_Time);
	}

	
	private void initUI() {
		initView();
		String jsonData=getIntent().getStringExtra("jsonData");
		try {
			// getJSONArray("wp") throws JSONException when the key is missing, and because that
			// happens before any setText, the catch then leaves every view with its layout text.
			JSONObject obj=new JSONObject(jsonData);
			//商品图片
			JSONArray cpUrlJson=obj.getJSONArray("wp");
			//订单号
			String orderCode=obj.optString("orderCode");
			//商品总数量
			String orderCount=obj.optString("orderCount");
			//订单状态
			String orderStatus=obj.optString("orderStatus");
			// optString returns "" for an absent key, so each equalsIgnoreCase test below falls to
			// its else branch; for example an order with no orderDispatchingMode shows the
			// self-pickup text and one with no orderPayMode shows cash on delivery.
			String orderPayMode=obj.optString("orderPayMode");
			String orderDispatchingMode=obj.optString("orderDispatchingMode");
			
			String orderJf=obj.optString("orderJf");
			String orderWl=obj.optString("orderWl");
			
			String orderPrice=NumberUtils.formatPrice(obj.optDouble("orderPrice"));
			String orderTime=obj.optString("orderTime");
		    // optInt gives 0 when isComment is absent, which the completed branch treats as not
		    // yet commented.
		    int isComment=obj.optInt("isComment");
		    
			CpListViewAdapter cplstAdapter=new CpListViewAdapter(this, cpUrlJson, handler);
			lv_Cp.setAdapter(cplstAdapter);
			
			tv_Order_Number.setText(orderCode);
			tv_Order_Status.setText(orderStatus);
			if(orderDispatchingMode.equalsIgnoreCase("1")){
				tv_Ps.setText("飞鸟配送");
			}else{
				tv_Ps.setText("上门自提");
			}
			
			if(orderPayMode.equalsIgnoreCase("1")){
				tv_BuyMode.setText("在线支付");
			}else{
				tv_BuyMode.setText("货到付款");
			}
			tv_OrderTime.setText("下单时间"+orderTime);
			tv_Price.setText(orderPrice);
			tv_Jf.setText(orderJf);
			tv_AllNum.setText("共有"+orderCount+"件");
			
			// Status matching is by exact text, ignoring case; a status other than these three
			// leaves both buttons, ll_Time and rl_Wl as the layout defines them.
			if(orderStatus.equalsIgnoreCase("待付款")){
				btn_Do.setText("去支付");
				btn_Cancel.setText("取消订单");
				ll_Time.setVisibility(View.VISIBLE);
			}else if(orderStatus.equalsIgnoreCase("待收货")){
				btn_Cancel.setVisibility(View.GONE);
				btn_Do.setText("确认收货");
				rl_Wl.setVisibility(View.VISIBLE);
				// orderWl "1" shows the preparing-goods text; any other value, including an absent
				// one, shows the in-delivery text.
				if(orderWl.equalsIgnoreCase("1")){
					tv_Wl_Status.setText("正在配货中");
				}else{
					tv_Wl_Status.setText("送货中");
				}
			}else if(orderStatus.equalsIgnoreCase("已完成")){
				if(isComment==1){
					btn_Cancel.setText("返修/退还");
					btn_Do.setText("查看评价");
				}else{
					btn_Cancel.setText("返修/退还");
					btn_Do.setText("去评价");
					// Only this branch registers the activity as btn_Do's listener, so only an
					// uncommented completed order reaches the CommentActivity case in onClick.
					btn_Do.setOnClickListener(this);
				}
				// Both completed cases give btn_Do the gray order button styling.
				btn_Do.setTextColor(getResources().getColor(R.color.btn_order_normal));
			    btn_Do.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_order_button_gray));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_Do:
			Intent it=new Intent(OrderDetailActivity.this,CommentActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
