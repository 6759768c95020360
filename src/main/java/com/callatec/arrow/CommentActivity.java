/*
 * A rating screen with three star rows, a horizontal strip filled through CpListViewAdapter, and
 * two bottom pop-up choosers, one for payment mode and one for delivery mode. Each rating change
 * is stored as a string and echoed in a toast. Each chooser is built lazily on first show and
 * preselects the option held in buyMode or psMode. It writes the choice back to that field and its
 * label, and sets its own field to null on dismiss, so the next tap rebuilds it with the latest
 * choice. While a chooser is open the whole window is dimmed to half opacity.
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
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callatec.arrow.adapter.CpListViewAdapter;
import com.callatec.arrow.utils.DisplayUtil;
import com.callatec.arrow.utils.ToastUtil;
import com.callatec.arrow.widget.FlowRadioGroup;
import com.callatec.arrow.widget.HorizontalListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends Activity implements View.OnClickListener{
	/**
	 * Holds the three rating bars, one from each included comment row.
	 */
	RatingBar ratingbar_Indicator_1,ratingbar_Indicator_2,ratingbar_Indicator_3;
	/**
	 * Latest ratings as strings, such as 3.5 for three and a half stars; each stays null until its
	 * bar is first changed.
	 */
	String mComment_1,mComment_2,mComment_3;
	HorizontalListView lv_Cp;
	CpListViewAdapter cplvAdapter;
	/**
	 * Starts empty; the adapter is built over it and later receives a new array through setData.
	 */
	JSONArray cpJson = new JSONArray();
	TextView tv_BuyMode,tv_Ps;
	/**
	 * Passed to the adapter and also used to post the delayed data load onto the main thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initUI();
	}

	private void initView(){
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.rl_BuyMode).setOnClickListener(this);
		findViewById(R.id.rl_Ps).setOnClickListener(this);
		tv_BuyMode = (TextView) findViewById(R.id.tv_BuyMode);
		tv_Ps = (TextView) findViewById(R.id.tv_Ps);
		// The three rows reuse one layout with the same child ids, so each lookup goes through its
		// own row view to reach the right label and bar.
		View item_Comment_1 = findViewById(R.id.item_Comment_1);
		TextView tv_DfName = (TextView)item_Comment_1.findViewById(R.id.tv_DfName);
		tv_DfName.setText("商品包装");
		ratingbar_Indicator_1 = (RatingBar)item_Comment_1.findViewById(R.id.ratingbar_Indicator);
		View item_Comment_2 = findViewById(R.id.item_Comment_2);
		TextView tv_DfName_2 = (TextView)item_Comment_2.findViewById(R.id.tv_DfName);
		tv_DfName_2.setText("配送速度");
		ratingbar_Indicator_2 = (RatingBar)item_Comment_2.findViewById(R.id.ratingbar_Indicator);
		View item_Comment_3 = findViewById(R.id.item_Comment_3);
		TextView tv_DfName_3 = (TextView)item_Comment_3.findViewById(R.id.tv_DfName);
		tv_DfName_3.setText("服务态度");
		ratingbar_Indicator_3 = (RatingBar)item_Comment_3.findViewById(R.id.ratingbar_Indicator);
		ratingbar_Indicator_3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {
				// arg1 is the new rating, kept as text; for example, four stars becomes 4.0.
				mComment_3 = String.valueOf(arg1);
				ToastUtil.showMessage(CommentActivity.this, "服务态度:"+mComment_3);
			}
		});
		ratingbar_Indicator_2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {
				mComment_2 = String.valueOf(arg1);
				ToastUtil.showMessage(CommentActivity.this, "配送速度:"+mComment_2);
			}
		});
		ratingbar_Indicator_1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {
				mComment_1 = String.valueOf(arg1);
				ToastUtil.showMessage(CommentActivity.this, "商品包装:"+mComment_1);
			}
		});
		
	}
	private void initListView(){
		lv_Cp = (HorizontalListView) findViewById(R.id.lv_Cp);

		// The adapter starts with the empty cpJson and receives its data later.
		cplvAdapter = new CpListViewAdapter(this, cpJson, handler);
		lv_Cp.setAdapter(cplvAdapter);
		
		TestData();
	}
	private void TestData(){
		// After 300 ms, on the main thread, ten entries each holding a cpUrl key are built and
		// handed to the adapter, and the strip is redrawn. A JSONException leaves the strip as it
		// was.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					JSONArray tmpCpJson = new JSONArray();
					for(int i = 0 ; i < 10 ; i++){
						JSONObject ob = new JSONObject();
						ob.put("cpUrl", "http://images.shop.example/product/big/sample.JPG");
						tmpCpJson.put(ob);
					}
					cplvAdapter.setData(tmpCpJson);
					cplvAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
				}
			}
		}, 300);
		
	}
	private void initUI(){
		initView();
		initListView();
	}
	@Override
	public void onClick(View v) {
		// Back closes the screen, the address and order rows open their list screens, and the two
		// mode rows open their choosers.
		switch(v.getId()){
		case R.id.img_back:
			finish();
			break;
		case R.id.ll_Address:
			Intent it = new Intent(this,AddressListActivity.class);
			startActivity(it);
			break;
		case R.id.rl_OrderList:
			Intent it2 = new Intent(this,BuyListActivity.class);
			startActivity(it2);
			break;
		case R.id.rl_BuyMode:
			showBuyMode();
			break;
		case R.id.rl_Ps:
			showPsBuyMode();
			break;
		}
	}
	
	PopupWindow buyModePopupWindow;
	/**
	 * For both fields, 1 selects the rb_zxzf option and 2 the rb_hdfk option; both start at 1.
	 */
	int buyMode = 1;
	int psMode = 1;
	protected void initBuyModePopuptWindow() {
		
		View popupWindow_view = getLayoutInflater().inflate(R.layout.buy_mode_bottom_pop_window, null,
				false);
		
		// Full width and 120 dp tall, converted to pixels for this display.
		buyModePopupWindow = new PopupWindow(popupWindow_view, WindowManager.LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(this, 120), true);

		RadioButton rb_zxzf = (RadioButton) popupWindow_view.findViewById(R.id.rb_zxzf);
		RadioButton rb_hdfk = (RadioButton) popupWindow_view.findViewById(R.id.rb_hdfk);
		// Preselects the stored choice. This runs on every rebuild, because dismissing sets the
		// window field to null.
		if(buyMode == 1){
			rb_zxzf.setChecked(true);
			rb_hdfk.setChecked(false);
		}else{
			rb_zxzf.setChecked(false);
			rb_hdfk.setChecked(true);
		}
		
		FlowRadioGroup rg_View = (FlowRadioGroup) popupWindow_view.findViewById(R.id.rg_Select);
		// A choice updates buyMode and the summary label, then dismisses the window, whose dismiss
		// listener restores the brightness.
		rg_View.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(FlowRadioGroup group, int checkedId) {

				if (checkedId == rb_hdfk.getId()) {
					buyMode = 2;
					tv_BuyMode.setText("货到付款");
					buyModePopupWindow.dismiss();
				} else if (checkedId == rb_zxzf.getId()) {
					buyMode = 1;
					tv_BuyMode.setText("在线支付");
					buyModePopupWindow.dismiss();
				}
			}
		});

		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0xB3B3B3);
		buyModePopupWindow.setBackgroundDrawable(dw);

		// 弹窗打开时使界面变暗
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The dim is applied while building rather than on show; each opening is still dimmed
		// because every show after a dismiss rebuilds the window.
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);

		buyModePopupWindow.setFocusable(true);
		buyModePopupWindow.setAnimationStyle(R.style.AnimationBottomtoTopFade);
		
		buyModePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clearing the field makes showBuyMode build a fresh window next time, and alpha 1
				// undoes the dim.
				buyModePopupWindow = null;
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1;
				getWindow().setAttributes(lp);
			}
		});
		
	}
	private void showBuyMode(){
		// Builds the window on demand, then anchors it at the bottom of the decor view with no
		// offset.
		if(buyModePopupWindow == null){
			initBuyModePopuptWindow();
		}
		buyModePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	PopupWindow psModePopupWindow;
	protected void initPsModePopuptWindow() {
		
		// Reuses the payment chooser layout and relabels its title and both options for delivery,
		// so rb_zxzf maps to psMode 1 and rb_hdfk to psMode 2.
		View popupWindow_view = getLayoutInflater().inflate(R.layout.buy_mode_bottom_pop_window, null,
				false);
		
		psModePopupWindow = new PopupWindow(popupWindow_view, WindowManager.LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(this, 120), true);

		RadioButton rb_zxzf = (RadioButton) popupWindow_view.findViewById(R.id.rb_zxzf);
		RadioButton rb_hdfk = (RadioButton) popupWindow_view.findViewById(R.id.rb_hdfk);
		TextView tv_hdfk = (TextView)popupWindow_view.findViewById(R.id.tv_hdfk);
		tv_hdfk.setText("上门自提");
		TextView tv_zxzf = (TextView)popupWindow_view.findViewById(R.id.tv_zxzf);
		tv_zxzf.setText("示例配送");
		TextView tv_Title = (TextView)popupWindow_view.findViewById(R.id.tv_title);
		tv_Title.setText("配送方式");
		if(psMode == 1){
			rb_zxzf.setChecked(true);
			rb_hdfk.setChecked(false);
		}else{
			rb_zxzf.setChecked(false);
			rb_hdfk.setChecked(true);
		}
		
		FlowRadioGroup rg_View = (FlowRadioGroup) popupWindow_view.findViewById(R.id.rg_Select);
		rg_View.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(FlowRadioGroup group, int checkedId) {

				// Mirrors the payment chooser but updates psMode and tv_Ps.
				if (checkedId == rb_hdfk.getId()) {
					psMode = 2;
					tv_Ps.setText("上门自提");
					psModePopupWindow.dismiss();
				} else if (checkedId == rb_zxzf.getId()) {
					psMode = 1;
					tv_Ps.setText("示例配送");
					psModePopupWindow.dismiss();
				}
			}
		});

		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0xB3B3B3);
		psModePopupWindow.setBackgroundDrawable(dw);

		// 弹窗打开时使界面变暗
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);

		psModePopupWindow.setFocusable(true);
		psModePopupWindow.setAnimationStyle(R.style.AnimationBottomtoTopFade);
		
		psModePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Same reset as the payment chooser: the field becomes null and the window returns
				// to full brightness.
				psModePopupWindow = null;
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1;
				getWindow().setAttributes(lp);
			}
		});
		
	}
	private void showPsBuyMode(){
		// Like showBuyMode, this rebuilds after every dismiss, so the current psMode is
		// preselected.
		if(psModePopupWindow == null){
			initPsModePopuptWindow();
		}
		psModePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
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
