/*
 * Confirms an order: a horizontal strip of product images filled with sample data, a bottom popup
 * for the payment method, an address picked in another screen, and a commit button. onCreate calls
 * initUI, which binds the clicks, then gives the strip its adapter and posts the sample load. Each
 * choice popup is built only when its field is null and dims the window to 50% at build time. On
 * dismiss it nulls the field and restores opacity, so each opening builds a new popup pre-checked
 * from the current buyMode or psMode. A picked address returns through onActivityResult as a JSON
 * string.
 */
package com.callatec.arrow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.callatec.arrow.adapter.CpListViewAdapter;
import com.callatec.arrow.utils.DisplayUtil;
import com.callatec.arrow.utils.ToastUtil;
import com.callatec.arrow.widget.FlowRadioGroup;
import com.callatec.arrow.widget.HorizontalListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCommitActivity extends Activity implements View.OnClickListener{

	HorizontalListView lv_Cp;
	CpListViewAdapter cplvAdapter;
	
	/**
	 * Empty array the adapter starts with; TestData later hands the adapter a new array rather
	 * than filling this one.
	 */
	JSONArray cpJson = new JSONArray();
	
	/**
	 * Used to post Runnables onto the main thread and passed to the adapter; handleMessage adds
	 * nothing.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Null whenever its popup is closed: each dismiss listener clears its field, which makes the
	 * next show build it afresh.
	 */
	PopupWindow buyModePopupWindow;
	PopupWindow psModePopupWindow;
	
	int buyMode = 1;//1 在线支付  2 货到付款
	int psMode = 1;//1 配送  2 上门自提
	
	TextView tv_BuyMode;
	TextView tv_Name,tv_Address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_commit);
		initUI();
	}
	
	private void initView(){
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.rl_BuyMode).setOnClickListener(this);
		findViewById(R.id.ll_Address).setOnClickListener(this);
		findViewById(R.id.ll_Add_New_Address).setOnClickListener(this);
		tv_BuyMode = (TextView) findViewById(R.id.tv_BuyMode);
		tv_Name = (TextView) findViewById(R.id.tv_Name);
		tv_Address = (TextView) findViewById(R.id.tv_Address);
		findViewById(R.id.btn_Commit).setOnClickListener(this);
		findViewById(R.id.rl_OrderList).setOnClickListener(this);
	}
	
	private void initListView(){
		lv_Cp = (HorizontalListView) findViewById(R.id.lv_Cp);
		
		cplvAdapter = new CpListViewAdapter(this,cpJson,handler);
		lv_Cp.setAdapter(cplvAdapter);
		
		TestData();
	}
	
	// Fills the product strip with sample images after a short delay
	private void TestData(){
		// After 300 ms, builds ten entries with the same cpUrl and replaces the adapter's data
		// with them, so a repeat call adds no rows. A JSONException is ignored, and the strip
		// keeps its previous data.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				try{
					JSONArray tmpCpJson = new JSONArray();
					for(int i=0;i<10;i++){
						JSONObject ob = new JSONObject();
						ob.put("cpUrl", "http://images.example/product/big/20160413112908_01_895218fe-3fe8-4ccc-aacd-d9daf105927f.JPG");
						tmpCpJson.put(ob);
					}
					cplvAdapter.setData(tmpCpJson);
					cplvAdapter.notifyDataSetChanged();
				}catch(JSONException e){
					
				}
			}
        },300);
	}
	
	private void initUI(){
		initView();
		initListView();
	}
	
	
	protected void initBuyModePopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.buy_mode_bottom_pop_window, null,false);
		
		// Bottom sheet as wide as the screen and 120 dp high, converted to pixels by
		// DisplayUtil.dip2px.
		buyModePopupWindow = new PopupWindow(popupWindow_view, LayoutParams.FILL_PARENT, DisplayUtil.dip2px(this, 120), true);
		final RadioButton rb_zxzf = (RadioButton) popupWindow_view.findViewById(R.id.rb_zxzf);
		final RadioButton rb_hdfk =(RadioButton) popupWindow_view.findViewById(R.id.rb_hdfk);
		
		// Pre-checks the row for the current buyMode: 1 is online payment, and any other value is
		// cash on delivery.
		if(buyMode == 1){
			rb_zxzf.setChecked(true);
			rb_hdfk.setChecked(false);
		}else{
			rb_zxzf.setChecked(false);
			rb_hdfk.setChecked(true);
		}
		
		FlowRadioGroup rg_View = (FlowRadioGroup) popupWindow_view.findViewById(R.id.rg_Select);
		// Attached after the pre-check, so setting the initial state can't fire it and close the
		// popup. A choice updates buyMode and the tv_BuyMode label, then dismisses.
		rg_View.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
				if(checkedId == rb_hdfk.getId()){
					buyMode = 2;
					tv_BuyMode.setText("货到付款");
					buyModePopupWindow.dismiss();
				}else if(checkedId == rb_zxzf.getId()){
					buyMode = 1;
					tv_BuyMode.setText("在线支付");
					buyModePopupWindow.dismiss();
				}
			}
		});
		
		ColorDrawable dw = new ColorDrawable(0xb3b3b3);
		buyModePopupWindow.setBackgroundDrawable(dw);
		// The dim is applied at build time rather than in showBuyMode. It still matches each
		// opening, because the dismiss listener nulls the field and forces a rebuild.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha =  0.5f;
		getWindow().setAttributes(lp);
		buyModePopupWindow.setFocusable(true);
		buyModePopupWindow.setAnimationStyle(R.style.AnimationBottomtoTopFade);
		
		buyModePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				buyModePopupWindow = null;
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
	    });
	}
	
	private void showBuyMode(){
		if(buyModePopupWindow == null){
			initBuyModePopuptWindow();
		}
		// Shown at the bottom edge of the decor view, over the whole screen.
		buyModePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Reuses the payment layout with its texts swapped: the tv_zxzf row stands for psMode 1 and
	 * the tv_hdfk row for psMode 2. Unlike the payment popup, a choice only sets psMode and
	 * updates no label.
	 */
	protected void initPsModePopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.buy_mode_bottom_pop_window, null,false);
		
		psModePopupWindow = new PopupWindow(popupWindow_view, LayoutParams.FILL_PARENT, DisplayUtil.dip2px(this, 120), true);
		final RadioButton rb_zxzf = (RadioButton) popupWindow_view.findViewById(R.id.rb_zxzf);
		final RadioButton rb_hdfk =(RadioButton) popupWindow_view.findViewById(R.id.rb_hdfk);
		
		((TextView) popupWindow_view.findViewById(R.id.tv_hdfk)).setText("上门自提");
		((TextView) popupWindow_view.findViewById(R.id.tv_zxzf)).setText("示例配送");
		((TextView) popupWindow_view.findViewById(R.id.tv_title)).setText("配送方式");
		
		
		if(psMode == 1){
			rb_zxzf.setChecked(true);
			rb_hdfk.setChecked(false);
		}else{
			rb_zxzf.setChecked(false);
			rb_hdfk.setChecked(true);
		}
		
		FlowRadioGroup rg_View = (FlowRadioGroup) popupWindow_view.findViewById(R.id.rg_Select);
		rg_View.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
				if(checkedId == rb_hdfk.getId()){
					psMode = 2;
					psModePopupWindow.dismiss();
				}else if(checkedId == rb_zxzf.getId()){
					psMode = 1;
					psModePopupWindow.dismiss();
				}
			}
		});
		
		ColorDrawable dw = new ColorDrawable(0xb3b3b3);
		psModePopupWindow.setBackgroundDrawable(dw);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha =  0.5f;
		getWindow().setAttributes(lp);
		psModePopupWindow.setFocusable(true);
		psModePopupWindow.setAnimationStyle(R.style.AnimationBottomtoTopFade);
		
		psModePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				psModePopupWindow = null;
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
	    });
	}
	
	private void showPsBuyMode(){
		if(psModePopupWindow == null){
			initPsModePopuptWindow();
		}
		psModePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.img_back:
			finish();
			break;
		case R.id.ll_Address:
			Intent it = new Intent(this,AddressListActivity.class);
			// Request code 30000 is what onActivityResult checks to take the chosen address back;
			// the "who" extra is passed along for the list screen to read.
			it.putExtra("who", "xzshdz");
			startActivityForResult(it, 30000);
			break;
		case R.id.ll_Add_New_Address:
			startActivity(new Intent(this,AddAddressActivity.class));
			break;
		case R.id.rl_OrderList:
			Intent it2 = new Intent(this,BuyListActivity.class);
			startActivity(it2);
			break;
		case R.id.rl_BuyMode:
			showBuyMode();
			break;
		case R.id.btn_Commit:
			orderCommit();
			break;
		}
		
	}
	
	/**
	 * Only buyMode 1 goes on to OrderPayActivity. buyMode 2 shows a toast that cash on delivery is
	 * not yet open and stays on this screen.
	 */
	private void orderCommit(){
		if(buyMode == 1){
			Intent it = new Intent(this,OrderPayActivity.class);
			startActivity(it);
		}else{
			ToastUtil.showMessage(this, "货到付款功能 暂时不开放！");
		}
		
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 30000 is the address choice: the list hands the tapped row back as "info".
		if(requestCode == 30000 && resultCode == RESULT_OK){
			try{
				// Keys are read with optString, so a missing field does not throw. Only
				// unparseable info reaches the catch, which leaves both labels unchanged.
				JSONObject ob = new JSONObject(data.getStringExtra("info"));
				tv_Name.setText("收货人："+ob.optString("name")+"  "+ob.optString("phone"));
				tv_Address.setText(ob.optString("provinceName")+" "+ob.optString("cityName")+" "+ob.optString("districtName")+" "+ob.optString("address")+" >");
			}catch(JSONException e){
				
			}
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
