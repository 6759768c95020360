/*
 * Lists orders in a pull-to-refresh list with pulling disabled, filled 300 ms after creation with
 * six generated sample orders held in orderJson. Tapping a row sends that order's JSON as the
 * "jsonData" extra to OrderDetailActivity. Tapping the title opens a full-screen popup, built once
 * on first use, with four order-type buttons; each sets mode to "1" to "4", restyles the buttons
 * and title through setViewStatus, and dismisses the popup, while the list contents stay the same.
 * While the popup shows, the activity window alpha is lowered to 0.7 and the popup's dismiss
 * listener restores it to 1.
 */
package com.callatec.arrow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callatec.arrow.adapter.OrderListAdapter;
import com.callatec.arrow.utils.DisplayUtil;
import com.callatec.arrow.utils.VeDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends Activity implements View.OnClickListener {
	OrderListAdapter mOrderlstAdapter;
	TextView tv_Title;
	PopupWindow orderPopupWindow;
	View popupWindow_view;
	Button btn_AllOrder,btn_WfkOrder,btn_YwcOrder,btn_DshOrder;
	View layout_cartgory_topbar;
	/**
	 * Shared by the adapter and the item click listener: TestData appends to this array and
	 * onItemClick reads from it by index, so both see the same orders only while this one instance
	 * is kept.
	 */
	JSONArray orderJson=new JSONArray();
	
	/**
	 * postDelayed runs TestData's Runnable on the thread that created this handler, the main
	 * thread where the activity is constructed, so the adapter can be updated directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * Defaults to "1", but initView overwrites it with the "mode" extra, which is null when the
	 * extra is absent.
	 */
	String mode="1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		initUI();
	}
	private void initListView(){
		PullToRefreshListView mOrderListView=(PullToRefreshListView) findViewById(R.id.listView1);
		// Mode DISABLED turns off the pull gestures, so the list never starts a refresh.
		mOrderListView.setMode(PullToRefreshBase.Mode.DISABLED);
		// getRefreshableView returns the inner ListView that actually holds the adapter.
		ListView lv = mOrderListView.getRefreshableView();
		mOrderlstAdapter=new OrderListAdapter(this, orderJson, handler);
		lv.setAdapter(mOrderlstAdapter);
		
		mOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent it=new Intent(OrderListActivity.this,OrderDetailActivity.class);
					// The position here is one past the array index, so tapping the first order
					// (position 1) sends element 0.
					it.putExtra("jsonData", orderJson.getJSONObject(position-1).toString());
					startActivity(it);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Called after the adapter is attached, so the delayed fill has an adapter to notify.
		TestData();
	
	}
	
	private void TestData() {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Order types by index: 0 awaits payment, 3 and 5 await receipt with orderWl "1",
				// 1 and 2 are completed without a comment and 4 is completed with one. For example
				// i = 2 gives orderCode "JG100000002", orderCount "2" and orderJf "10002".
				for(int i=0;i<6;i++){
					JSONObject json=new JSONObject();
					try{
						json.put("orderPrice", 12.5);
						if(i==0){
							json.put("orderStatus", "待付款");
							json.put("orderDispatchingMode",  "1");
							json.put("orderPayMode",  "1");
						}else if(i==5 || i==3){
							json.put("orderStatus", "待收货");
							json.put("orderDispatchingMode",  "1");
							json.put("orderPayMode",  "2");
							json.put("orderWl",  "1");
						}else {
							if(i==1 || i==2){
								json.put("isComment", 0);
							}else{
								json.put("isComment", 1);
							}
							
							json.put("orderPayMode",  "1");
							json.put("orderDispatchingMode", "1");
							json.put("orderStatus", "已完成");
						}
						json.put("orderCode", "JG10000000"+i);
						json.put("orderCount", String.valueOf(i));
						json.put("orderJf", "1000"+i);
						json.put("orderTime", VeDate.getStringDate());
						// Every order gets the same five image entries under "wp", which
						// OrderDetailActivity reads with getJSONArray.
						JSONArray tmpCpJson=new JSONArray();
						for(int j=0;j<5;j++){
							JSONObject ob=new JSONObject();
							ob.put("cpUrl", "http://images.shop.example/product/big/20160413112908_01_895218fe-3fe8-4ccc-aacd-d9daf105927f.JPG");
							tmpCpJson.put(ob);
						}
						json.put("wp", tmpCpJson);
						orderJson.put(json);
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
				// Runs once after all six orders are appended, so the list redraws a single time.
				mOrderlstAdapter.setData(orderJson);
				mOrderlstAdapter.notifyDataSetChanged();
			}
		}, 300);
		
	}
	private void initView() {
		tv_Title=(TextView) findViewById(R.id.tv_Title);
		tv_Title.setOnClickListener(this);
		layout_cartgory_topbar=findViewById(R.id.layout_cartgory_topbar);
		findViewById(R.id.img_back).setOnClickListener(this);
		// Without a "mode" extra this sets mode to null; the null check then leaves the title as
		// the layout defines it.
		mode=getIntent().getStringExtra("mode");
		if(mode!=null){
			if(mode.equalsIgnoreCase("1")){
				tv_Title.setText("全部订单");
			}else if(mode.equalsIgnoreCase("2")){
				tv_Title.setText("待付款");
			}else if(mode.equalsIgnoreCase("3")){
				tv_Title.setText("待收货");
			}else if(mode.equalsIgnoreCase("4")){
				tv_Title.setText("已完成");
			}
		}
	}

	private void initUI() {
		initView();
		initListView();
	}

	/**
	 * 初始化订单类型popupWindow
	 */
	protected void initOrderPopuptWindow() {
		popupWindow_view = getLayoutInflater().inflate(
				R.layout.item_order_type_popwindow, null, false);
		// The final true makes the popup focusable so it takes touch and key input ahead of the
		// activity.
		orderPopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		btn_AllOrder=(Button) popupWindow_view.findViewById(R.id.btn_AllOrder);
		btn_WfkOrder=(Button) popupWindow_view.findViewById(R.id.btn_WfkOrder);
		btn_YwcOrder=(Button) popupWindow_view.findViewById(R.id.btn_YwcOrder);
		btn_DshOrder=(Button) popupWindow_view.findViewById(R.id.btn_DshOrder);
		
		btn_AllOrder.setOnClickListener(this);
		btn_WfkOrder.setOnClickListener(this);
		btn_YwcOrder.setOnClickListener(this);
		btn_DshOrder.setOnClickListener(this);
		
		ColorDrawable dw = new ColorDrawable(0xb3b3b3);
		orderPopupWindow.setBackgroundDrawable(dw);
		// A touch delivered to the popup's root view dismisses the popup; returning false leaves
		// the event unconsumed.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				orderPopupWindow.dismiss();
				return false;
			}
		});
		orderPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					// 在dismiss中恢复透明度
					@Override
					public void onDismiss() {
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
					}
				});
		// Needs the four buttons found above, so it must stay after the findViewById calls; it
		// marks the current mode's button.
		setViewStatus();
	}

	private  void showOrder() {
		// The popup and its buttons are built lazily on the first title tap and reused afterwards.
		if (orderPopupWindow == null) {
			initOrderPopuptWindow();
		}
		// This dimming is reverted only by the popup's dismiss listener, so it relies on each
		// shown popup being dismissed later to bring alpha back to 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		lp.x = 0;
		lp.y = DisplayUtil.dip2px(this, 40);
		getWindow().setAttributes(lp);
		// Anchored below the top bar view.
		orderPopupWindow.showAsDropDown(layout_cartgory_topbar);
		orderPopupWindow.update();
	}
	
	private void setViewStatus(){
		   // The constant is on the left so a null mode matches no branch instead of throwing;
		   // then no button is highlighted and the title is unchanged.
		   if("1".equalsIgnoreCase(mode)){
               btn_AllOrder.setTextColor(getResources().getColor(R.color.btn_login_press));
               btn_WfkOrder.setTextColor(getResources().getColor(R.color.white));
               btn_YwcOrder.setTextColor(getResources().getColor(R.color.white));
               btn_DshOrder.setTextColor(getResources().getColor(R.color.white));
               
               btn_AllOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_image));
               btn_WfkOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
               btn_YwcOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
               btn_DshOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
               // These titles repeat the ones set in initView, so a new mode needs both places
               // updated.
               tv_Title.setText("全部订单");
           }else if("2".equalsIgnoreCase(mode)){
               btn_AllOrder.setTextColor(getResources().getColor(R.color.white));
               btn_WfkOrder.setTextColor(getResources().getColor(R.color.btn_login_press));
               btn_YwcOrder.setTextColor(getResources().getColor(R.color.white));
               btn_DshOrder.setTextColor(getResources().getColor(R.color.white));
               
               btn_AllOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
               btn_WfkOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_image));
               btn_YwcOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
               btn_DshOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
               tv_Title.setText("待付款");
           }else if("3".equalsIgnoreCase(mode)){
               // Mode "3" highlights btn_DshOrder and mode "4" highlights btn_YwcOrder, matching
               // the mapping in onClick.
               btn_AllOrder.setTextColor(getResources().getColor(R.color.white));
               btn_WfkOrder.setTextColor(getResources().getColor(R.color.white));
               btn_YwcOrder.setTextColor(getResources().getColor(R.color.white));
               btn_DshOrder.setTextColor(getResources().getColor(R.color.btn_login_press));
               
               btn_AllOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
               btn_WfkOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
               btn_YwcOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
               btn_DshOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_image));
               tv_Title.setText("待收货");
           }else if("4".equalsIgnoreCase(mode)){
               btn_AllOrder.setTextColor(getResources().getColor(R.color.white));
               btn_WfkOrder.setTextColor(getResources().getColor(R.color.white));
               btn_YwcOrder.setTextColor(getResources().getColor(R.color.btn_login_press));
               btn_DshOrder.setTextColor(getResources().getColor(R.color.white));
               
               btn_AllOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
               btn_WfkOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
               btn_YwcOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_image));
               btn_DshOrder.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
               tv_Title.setText("已完成");
           }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_Title:
			showOrder();
			break;
		// The popup is non-null here because these buttons exist only after initOrderPopuptWindow
		// has run.
		case R.id.btn_AllOrder:
			// mode must be assigned before setViewStatus, which reads the field to choose the
			// highlighted button.
			mode="1";
			setViewStatus();
			orderPopupWindow.dismiss();
			break;
		case R.id.btn_WfkOrder:
			mode="2";
			setViewStatus();
			orderPopupWindow.dismiss();
			break;
		case R.id.btn_DshOrder:
			mode="3";
			setViewStatus();
			orderPopupWindow.dismiss();
			break;
		case R.id.btn_YwcOrder:
			mode="4";
			setViewStatus();
			orderPopupWindow.dismiss();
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
