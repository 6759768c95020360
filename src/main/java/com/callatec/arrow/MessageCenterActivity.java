/*
 * Shows a paged pull-to-refresh list of generated sample messages and a dropdown that picks a
 * message category. onCreate calls initUI, which binds the title bar and then builds the list,
 * whose setup loads page one. Every load posts a 300 ms task on the shared handler. That task
 * builds six JSON messages and hands them to setListData, which ends the refresh indicator, folds
 * the page into MessageJson and pushes the result to the adapter. The chosen category, mode, is
 * read only by setViewStatus, which restyles the popup buttons and the title.
 */
package com.callatec.arrow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callatec.arrow.adapter.MessageCenterAdapter;
import com.callatec.arrow.utils.DisplayUtil;
import com.callatec.arrow.utils.JSONUtil;
import com.callatec.arrow.utils.ToastUtil;
import com.callatec.arrow.utils.VeDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends Activity implements View.OnClickListener{
	
	public PullToRefreshListView mPullRefreshListView;
	MessageCenterAdapter mMessageCenterAdapter;
	
	/**
	 * Current 1-based page. Pull-down sets it back to 1 and pull-up raises it, and it is never
	 * above totalPage once the pull-up handler returns.
	 */
	int page = 1;
	/**
	 * Fixed cap: starting at 1, nine pull-ups load pages 2 to 10, and the tenth only shows the
	 * last-page toast.
	 */
	int totalPage = 10;
	
	/**
	 * Icons indexed by messageType minus one, as TestData uses them: type 1 takes index 0, type 2
	 * index 1, type 3 index 2.
	 */
	private int[] mMessageIcon = new int[]{R.drawable.icon_cuxiao_msg,R.drawable.icon_dingdan_msg,R.drawable.icon_jifen_msg};
	
	PopupWindow messagePopupWindow;
	Button btn_AllMessage;
	Button btn_CxMessage;
	Button btn_OrderMessage;
	Button btn_SystemMessage;
	
	TextView tv_Title;
	
	View layout_cartgory_topbar;
	
	/**
	 * All rows loaded so far. It is replaced rather than cleared: pull-down assigns a new empty
	 * array and setListData stores the array the join call returns, so the adapter must be given
	 * each new reference through setData.
	 */
	JSONArray MessageJson = new JSONArray();
	
	/**
	 * Runs posted Runnables on the thread that created it, the main thread for an Activity field,
	 * and is also handed to the adapter.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	View popupWindow_view;
	
	String mode = "1";//1 全部消息  2 促销优惠  3 订单动态  4 系统消息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		initUI();
	}
	
	private void initListView(){
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView lv = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting page and swapping in an empty array before loading makes the next
				// setListData start from nothing, so a pull-down shows one page instead of
				// appending to the old rows.
				page = 1;
				MessageJson = new JSONArray();
				TestData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the check. Past the cap it is set back, so page 10
				// becomes 11, shows the toast, ends the refresh and returns to 10, and every later
				// pull-up repeats this.
				page++;
				if(page <= totalPage){
					TestData();
				}else{
					ToastUtil.showMessage(getApplicationContext(), "已经是最后一页数据");
					page = totalPage;
					refreshingComplete();
				}
			}   
        }); 
		
		
		mMessageCenterAdapter = new MessageCenterAdapter(this,MessageJson,handler);
		lv.setAdapter(mMessageCenterAdapter);

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
            }  
        });
		// Loads page one when the screen opens; the rows appear about 300 ms later, when the
		// posted task runs.
		TestData();
	}
	
	
	
	/**
	 * Receives each new page from TestData's posted task. It posts the end of the refresh
	 * indicator, keeps what JSONUtil.hebingJSONArray returns for the old rows and the new page,
	 * and refreshes the adapter with that array. It is synchronized on the activity.
	 */
	public synchronized void setListData(JSONArray array){
		refreshingComplete();
		MessageJson = JSONUtil.hebingJSONArray(MessageJson, array);
		mMessageCenterAdapter.setData(MessageJson);
		mMessageCenterAdapter.notifyDataSetChanged();
	}
	
	public void showRefreshing(){
		this.mPullRefreshListView.setRefreshing();
	}
	
	public void refreshingComplete(){
		
		// Posting defers onRefreshComplete until the current callback has returned. This also
		// covers the call made inside onPullUpToRefresh once the last page is passed.
		handler.post(new Runnable(){
			@Override
			public void run() {
				mPullRefreshListView.onRefreshComplete();
			}
		});
		
	}
	
	// Builds a page of sample messages after a short delay
	private void TestData(){
		// Six entries per page. i of 0, 1 and 2 give types 1, 2 and 3 with icons 0, 1 and 2, and i
		// of 3 to 5 repeat type 1 with i as the text's last number, so a page holds 4 rows of type
		// 1. A JSONException drops only that entry; the rest of the page is still delivered.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				JSONArray tmpJson = new JSONArray();
				for(int i=0;i<6;i++){
					JSONObject json = new JSONObject();
					try {
					if(i == 0){
						// 活动  1 
						 json.put("messageType", 1);
						 json.put("messageTime", VeDate.getStringDate());
						 json.put("messageIcon",mMessageIcon[0]);
						 json.put("messageContents", "新工艺，新面貌，新实惠--满10送1");
					}else if(i == 1){
						// 订单 2 
						 json.put("messageType", 2);
						 json.put("messageTime", VeDate.getStringDate());
						 json.put("messageIcon",mMessageIcon[1]);
						 json.put("messageContents", "您的订单已于9月9日13点发货");
					}else if(i == 2){
						// 系统 3 
						 json.put("messageType", 3);
						 json.put("messageTime", VeDate.getStringDate());
						 json.put("messageIcon",mMessageIcon[2]);
						 json.put("messageContents", "好消息，示例商贸公司2016年销售已经取得了10亿元整数大关，特此公告！");
					}else{
						// 活动  1 
						 json.put("messageType", 1);
						 json.put("messageTime", VeDate.getStringDate());
						 json.put("messageIcon",mMessageIcon[0]);
						 json.put("messageContents", "新工艺，新面貌，新实惠--满10送"+i);
					}
					
						tmpJson.put(json);
						
					} catch (JSONException e) {
							e.printStackTrace();
					}
				}
					setListData(tmpJson);
			}
        },300);
	}
	
	private void initView(){
		tv_Title = (TextView) findViewById(R.id.tv_Title);
		tv_Title.setOnClickListener(this);
		// Kept as the anchor below which the category popup drops down.
		layout_cartgory_topbar = findViewById(R.id.layout_cartgory_topbar);
		findViewById(R.id.img_back).setOnClickListener(this);
	}
	
	private void initUI(){
		initView();
		initListView();
	}
	
	/**
	 * Built once on first use and reused. It borrows the order-type popup layout and relabels its
	 * four buttons as categories; onClick maps btn_AllOrder, btn_WfkOrder, btn_DshOrder and
	 * btn_YwcOrder to modes 1 to 4.
	 */
	protected void initMessagePopuptWindow() {
		popupWindow_view = getLayoutInflater().inflate(R.layout.item_order_type_popwindow, null,false);
		messagePopupWindow = new PopupWindow(popupWindow_view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		
		btn_AllMessage = (Button) popupWindow_view.findViewById(R.id.btn_AllOrder);
		btn_CxMessage= (Button) popupWindow_view.findViewById(R.id.btn_WfkOrder);
		btn_OrderMessage = (Button) popupWindow_view.findViewById(R.id.btn_DshOrder);
		btn_SystemMessage = (Button) popupWindow_view.findViewById(R.id.btn_YwcOrder);
		btn_AllMessage.setText("全部消息");
		btn_CxMessage.setText("促销优惠");
		btn_OrderMessage.setText("订单动态");
		btn_SystemMessage.setText("系统消息");
		
		btn_AllMessage.setOnClickListener(this);
		btn_CxMessage.setOnClickListener(this);
		btn_OrderMessage.setOnClickListener(this);
		btn_SystemMessage.setOnClickListener(this);
		ColorDrawable dw = new ColorDrawable(0xb3b3b3);
		messagePopupWindow.setBackgroundDrawable(dw);
		// Child buttons take their own touches, so this listener sees touches on empty space in
		// the full-screen popup and closes it; returning false leaves the event unconsumed.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				messagePopupWindow.dismiss();
				return false;
			}
		});
		
		 // Undoes the 0.7 dim that showMessageType applies, whichever way the popup closes.
		 messagePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();  
					lp.alpha = 1f;  
					getWindow().setAttributes(lp);  
				}
		    });
	}
	
	/**
	 * Builds the popup on first call, then dims the window to 70% opacity and writes x 0 and y of
	 * 40 dp in pixels into the window attributes. setViewStatus runs only after the build, because
	 * it needs the four buttons; the popup then drops below the top bar.
	 */
	private void showMessageType(){
		if(messagePopupWindow == null){
			initMessagePopuptWindow();
		}
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();  
		lp.alpha = 0.7f;  
		lp.x = 0; 
		lp.y = DisplayUtil.dip2px(this, 40); 
		getWindow().setAttributes(lp);  
		setViewStatus();
		messagePopupWindow.showAsDropDown(layout_cartgory_topbar);
		messagePopupWindow.update();
	}
	
	/**
	 * Gives the current mode's button the btn_login_press color and the bg_image background, gives
	 * the other three white text and bg_btn_order, and sets the title. For example, mode 3
	 * highlights btn_OrderMessage and titles the screen 订单动态. A mode outside 1 to 4 changes
	 * nothing.
	 */
	private void setViewStatus(){
		if(mode.equalsIgnoreCase("1")){
			btn_AllMessage.setTextColor(getResources().getColor(R.color.btn_login_press));
			btn_CxMessage.setTextColor(getResources().getColor(R.color.white));
			btn_OrderMessage.setTextColor(getResources().getColor(R.color.white));
			btn_SystemMessage.setTextColor(getResources().getColor(R.color.white));
			
			btn_AllMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_image));
			btn_CxMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
			btn_OrderMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
			btn_SystemMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
			tv_Title.setText("全部消息");
		}else if(mode.equalsIgnoreCase("2")){
			btn_AllMessage.setTextColor(getResources().getColor(R.color.white));
			btn_CxMessage.setTextColor(getResources().getColor(R.color.btn_login_press));
			btn_OrderMessage.setTextColor(getResources().getColor(R.color.white));
			btn_SystemMessage.setTextColor(getResources().getColor(R.color.white));
			
			btn_AllMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
			btn_CxMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_image));
			btn_OrderMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
			btn_SystemMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
			tv_Title.setText("促销优惠");
		}else if(mode.equalsIgnoreCase("3")){
			btn_AllMessage.setTextColor(getResources().getColor(R.color.white));
			btn_CxMessage.setTextColor(getResources().getColor(R.color.white));
			btn_OrderMessage.setTextColor(getResources().getColor(R.color.btn_login_press));
			btn_SystemMessage.setTextColor(getResources().getColor(R.color.white));
			
			btn_AllMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
			btn_CxMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
			btn_OrderMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_image));
			btn_SystemMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
			tv_Title.setText("订单动态");
		}else if(mode.equalsIgnoreCase("4")){
			btn_AllMessage.setTextColor(getResources().getColor(R.color.white));
			btn_CxMessage.setTextColor(getResources().getColor(R.color.white));
			btn_OrderMessage.setTextColor(getResources().getColor(R.color.white));
			btn_SystemMessage.setTextColor(getResources().getColor(R.color.btn_login_press));
			
			btn_AllMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
			btn_CxMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
			btn_OrderMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_order));
			btn_SystemMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_image));
			tv_Title.setText("系统消息");
		}
	}

	/**
	 * Shared by the title bar and the popup buttons. Each category case sets mode, restyles, then
	 * dismisses, and the dismiss listener restores opacity; these buttons can only be tapped once
	 * the popup has been built.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_Title:
			showMessageType();
			break;
		case R.id.btn_AllOrder:
			mode = "1";
			setViewStatus();
			messagePopupWindow.dismiss();
			break;
		case R.id.btn_WfkOrder:
			mode = "2";
			setViewStatus();
			messagePopupWindow.dismiss();
			break;
		case R.id.btn_DshOrder:
			mode = "3";
			setViewStatus();
			messagePopupWindow.dismiss();
			break;
		case R.id.btn_YwcOrder:
			mode = "4";
			setViewStatus();
			messagePopupWindow.dismiss();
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
