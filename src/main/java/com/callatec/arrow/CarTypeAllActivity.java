/*
 * Shows a brand list with a letter indexer. Tapping a brand opens a right-side popup of series,
 * and tapping a series opens a second popup of models. Choosing a model, or an "all" row, starts
 * GoodsListActivity with the chosen name as the "text" extra and finishes this screen. Each popup
 * is built only when its field is null, fills its adapter from placeholder JSON posted through the
 * shared handler after 300 ms, and sets the field back to null on dismiss so the next tap rebuilds
 * it. The popup width comes from onResume, and each title TextView exists only once its popup is
 * built.
 */
package com.callatec.arrow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callatec.arrow.adapter.CarModeAdapter;
import com.callatec.arrow.adapter.CarSeriesAdapter;
import com.callatec.arrow.adapter.CategoryListAdapter;
import com.callatec.arrow.fancylistindexer.Cheeses;
import com.callatec.arrow.fancylistindexer.FancyIndexer;
import com.callatec.arrow.fancylistindexer.FancyIndexer.OnTouchLetterChangedListener;
import com.callatec.arrow.fancylistindexer.GoodMan;
import com.callatec.arrow.fancylistindexer.MyAdapter;
import com.callatec.arrow.utils.ScreenUtils;
import com.callatec.arrow.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarTypeAllActivity extends Activity implements OnClickListener{

	CategoryListAdapter mListAdapter;
	PullToRefreshListView mPullRefreshListView;
	PopupWindow carSeriesPopupWindow;
	PopupWindow carModePopupWindow;
	CarSeriesAdapter mCarSeriesAdapter;
	CarModeAdapter mCarModeAdapter;
	/**
	 * Holds the name finally passed to GoodsListActivity; it is overwritten by whichever "all" row
	 * or model row is chosen.
	 */
	String mCarType = "车型";
	TextView tv_CarSeriesTitle;
	TextView tv_CarModeTitle;
	/**
	 * getCarSeriesData replaces this array rather than appending to it, and the series list click
	 * reads from it by position, so it must match what the adapter shows.
	 */
	JSONArray carSeriesJsonData = new JSONArray();
	JSONArray carModeJsonData = new JSONArray();
	/**
	 * Popup width in pixels; it stays zero until the first onResume computes it.
	 */
	int menuSize = 0;
	
	/**
	 * Adds nothing to the base class; it posts the delayed loaders onto the main thread's queue
	 * and is handed to the adapters.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	JSONArray jsonData = new JSONArray();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_type_all);
		initUI();
	}
	
	/**
	 * Builds ten placeholder series entries after 300 ms, then swaps the whole array into both the
	 * field and the adapter so click positions line up with rows; any JSON error is only printed.
	 */
	private void getCarSeriesData() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {

					int len = 10;
					JSONArray tmpCarSeriesJsonArray = new JSONArray();
					for (int i = 0; i < len; i++) {
						JSONObject temp = new JSONObject();
						temp.put("carSeriesName", "奥迪"+i+"系列");
						temp.put("carSeriesUrl", "http://images.example/@/server_anime/goodsicons/goods01.jpg");
						tmpCarSeriesJsonArray.put(temp);
					}
					carSeriesJsonData = tmpCarSeriesJsonArray;
					mCarSeriesAdapter.setData(carSeriesJsonData);
					mCarSeriesAdapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}, 300);
	}
	
	/**
	 * Shows the series popup at the right edge, shifted down by the status bar height read from
	 * the visible display frame. Without soft navigation keys, the height becomes the decor view
	 * height minus that offset, e.g. 1920 - 72 = 1848; with them, the MATCH_PARENT height from
	 * construction is kept.
	 */
	private void getCarSeriesPopupWindow() {
		if (carSeriesPopupWindow == null) {
			initSeriesPopuptWindow();
		}
		// 这里是获取整个窗口的视图而不是仅仅popupWindow的
        View parent = getWindow().getDecorView();
        // Rect根据名字就知道是一个矩形，这里是获取虚拟的一个矩形  
        Rect outRect = new Rect();
        // 获取可见区域的上边，即statusBar的想象坐标  
        parent.getWindowVisibleDisplayFrame(outRect);  
        int statusBarHeight = outRect.top;  
        WindowManager mWm = (WindowManager)getSystemService(WINDOW_SERVICE);
        if (!hasSoftKeys(mWm)) { // 不含有底部导航
			carSeriesPopupWindow.setHeight(parent.getMeasuredHeight() - statusBarHeight);  
			// 设置popupWindow的位置(相对屏幕的位置)，//参数依次是：视图，重力；x,y偏移  
			carSeriesPopupWindow.showAtLocation(parent, Gravity.RIGHT, 0, statusBarHeight);  
		} else { // 含有底部导航
			
			// 设置popupWindow的位置(相对屏幕的位置)，//参数依次是：视图，重力；x,y偏移  
			carSeriesPopupWindow.showAtLocation(parent, Gravity.RIGHT, 0, statusBarHeight);  
		}
	}
	
	/**
	 * Compares the full display size with the size available to apps. Any shortfall in width or
	 * height, e.g. a real height of 1920 against 1794 usable, is taken as on-screen navigation
	 * keys and returns true.
	 */
	@SuppressLint("NewApi")
    private  boolean hasSoftKeys(WindowManager windowManager){  
         Display d = windowManager.getDefaultDisplay();  
         
         DisplayMetrics realDisplayMetrics = new DisplayMetrics();  
         d.getRealMetrics(realDisplayMetrics);  
       
        int realHeight = realDisplayMetrics.heightPixels;  
        int realWidth = realDisplayMetrics.widthPixels;  
       
        DisplayMetrics displayMetrics = new DisplayMetrics();  
        d.getMetrics(displayMetrics);  
       
        int displayHeight = displayMetrics.heightPixels;  
        int displayWidth = displayMetrics.widthPixels;  
       
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;  
     } 
	
	/**
	 * Applies the same placement and height rules as the series popup, to the model popup.
	 */
	private void getCarModePopupWindow() {
		if (carModePopupWindow == null) {
			initCarModePopuptWindow();
		}
		// 这里是获取整个窗口的视图而不是仅仅popupWindow的
        View parent = getWindow().getDecorView();
        // Rect根据名字就知道是一个矩形，这里是获取虚拟的一个矩形  
        Rect outRect = new Rect();
        // 获取可见区域的上边，即statusBar的想象坐标  
        parent.getWindowVisibleDisplayFrame(outRect);  
        int statusBarHeight = outRect.top;  
        WindowManager mWm = (WindowManager)getSystemService(WINDOW_SERVICE);
        if (!hasSoftKeys(mWm)) { // 不含有底部导航
			carModePopupWindow.setHeight(parent.getMeasuredHeight() - statusBarHeight);  
			// 设置popupWindow的位置(相对屏幕的位置)，//参数依次是：视图，重力；x,y偏移  
			carModePopupWindow.showAtLocation(parent, Gravity.RIGHT, 0, statusBarHeight);  
		} else { // 含有底部导航
			
			// 设置popupWindow的位置(相对屏幕的位置)，//参数依次是：视图，重力；x,y偏移  
			carModePopupWindow.showAtLocation(parent, Gravity.RIGHT, 0, statusBarHeight);  
		}
	}
	
	/**
	 * Called by the brand list click; building the popup here is also what assigns
	 * tv_CarSeriesTitle.
	 */
	public void creatCarSeries() {
		getCarSeriesPopupWindow();
	}
	
	public void creatCarMode() {
		getCarModePopupWindow();
	}
	
	/**
	 * Fills the model adapter the same way as getCarSeriesData, replacing carModeJsonData after
	 * 300 ms so click positions match rows.
	 */
	private void getCarModeData() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {

					int len = 10;
					JSONArray tmpCarModeJsonArray = new JSONArray();
					for (int i = 0; i < len; i++) {
						JSONObject temp = new JSONObject();
						temp.put("carModeName", "奥迪1系列200"+i+"款4.5L AT");
						temp.put("carModeUrl", "http://images.example/@/server_anime/goodsicons/goods01.jpg");
						tmpCarModeJsonArray.put(temp);
					}
					carModeJsonData = tmpCarModeJsonArray;
					mCarModeAdapter.setData(carModeJsonData);
					mCarModeAdapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}, 300);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Computed only once. Integer division happens first, so a 1080 px screen gives 1080/7 =
		// 154, times 6 = 924 px.
		if(menuSize==0) {
			int screenWidth = ScreenUtils.getScreenWidth(this);
			menuSize = screenWidth/7*6;
		}
	}

	
	/**
	 * Builds the series popup with its cancel and "all" handlers, its list and adapter, then
	 * starts the delayed load. It also dims the activity window to half opacity until dismiss
	 * restores it.
	 */
	protected void initSeriesPopuptWindow() {
		
		// 获取自定义布局文件的视图  
		View popupWindow_view = getLayoutInflater().inflate(R.layout.filter_car_series_menu_fragment, null, false);  
		// 创建PopupWindow实例,宽度为menuSize,高度填满父窗口  
		carSeriesPopupWindow = new PopupWindow(popupWindow_view, menuSize, LayoutParams.MATCH_PARENT, true);  
		
		popupWindow_view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				carSeriesPopupWindow.dismiss();  
				carSeriesPopupWindow = null;
			}
			
		});
		// The "all" row passes the popup title, which the brand click set to the brand name, so
		// the goods list opens for the whole brand.
		popupWindow_view.findViewById(R.id.rl_All).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCarType = tv_CarSeriesTitle.getText().toString();
				carSeriesPopupWindow.dismiss();  
				carSeriesPopupWindow = null;
				Intent intent1 = new Intent(CarTypeAllActivity.this,GoodsListActivity.class);
				intent1.putExtra("text", mCarType);
				startActivity(intent1);
				finish();
			}
			
		});
		
		tv_CarSeriesTitle = (TextView) popupWindow_view.findViewById(R.id.tv_title);
		PullToRefreshListView mCarSeriesListView = (PullToRefreshListView) popupWindow_view.findViewById(R.id.listView1);
		mCarSeriesListView.setMode(PullToRefreshBase.Mode.DISABLED);
		ListView lv = mCarSeriesListView.getRefreshableView();
		// A series tap opens the model popup and titles it with the series name. The title must be
		// set after creatCarMode, because tv_CarModeTitle is only assigned when that popup is
		// built.
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// 列表带有下拉刷新的头部，位置需减一
					String seriesName = carSeriesJsonData.getJSONObject(arg2-1).optString("carSeriesName");
					ToastUtil.showMessage(CarTypeAllActivity.this, seriesName);
					creatCarMode();
					tv_CarModeTitle.setText(seriesName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
		mCarSeriesAdapter = new CarSeriesAdapter(this, new JSONArray(), handler);
		lv.setAdapter(mCarSeriesAdapter);	
		getCarSeriesData();
		
		// 设置背景颜色，在点击窗口外部时，需要更改回来  
		ColorDrawable dw = new ColorDrawable(0xb3b3b3);  
		carSeriesPopupWindow.setBackgroundDrawable(dw);  
		// 弹出时使界面变暗  
		WindowManager.LayoutParams lp=getWindow().getAttributes();  
		// Dimming happens only here, at build time, because the popup is rebuilt after every
		// dismiss.
		lp.alpha = 0.5f;  
		getWindow().setAttributes(lp); 
		carSeriesPopupWindow.setFocusable(true);  
		// 设置弹出窗体的动画  
		carSeriesPopupWindow.setAnimationStyle(R.style.AnimationFade);  
		// 设置popupWindow消失时对activity属性的更改  
		carSeriesPopupWindow.setOnDismissListener(new OnDismissListener() {  
			public void onDismiss() {  
				WindowManager.LayoutParams lp=getWindow().getAttributes();  
				lp.alpha = 1f;  
				getWindow().setAttributes(lp); 
				// Clearing the field makes the next brand tap rebuild the popup and reload its
				// data.
				carSeriesPopupWindow = null; 
			}  
		});   
	}
	
	/**
	 * Builds the model popup like the series one, but with an opaque white background and without
	 * dimming the window.
	 */
	protected void initCarModePopuptWindow() {
		
		// 获取自定义布局文件的视图  
		View popupWindow_view = getLayoutInflater().inflate(R.layout.filter_car_mode_menu_fragment, null, false);  
		// 创建PopupWindow实例,宽度为menuSize,高度填满父窗口  
		carModePopupWindow = new PopupWindow(popupWindow_view, menuSize, LayoutParams.MATCH_PARENT, true);  
		
		popupWindow_view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				carModePopupWindow.dismiss();  
				carModePopupWindow = null;
			}
			
		});
		// The "all" row closes both popups and passes the model popup title, which is the tapped
		// series name.
		popupWindow_view.findViewById(R.id.rl_All).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCarType = tv_CarModeTitle.getText().toString();
				carModePopupWindow.dismiss();  
				carModePopupWindow = null;
				carSeriesPopupWindow.dismiss();  
				carSeriesPopupWindow = null;
				Intent intent1 = new Intent(CarTypeAllActivity.this,GoodsListActivity.class);
				intent1.putExtra("text", mCarType);
				startActivity(intent1);
				finish();
			}
			
		});
		
		tv_CarModeTitle = (TextView) popupWindow_view.findViewById(R.id.tv_title);
		
		PullToRefreshListView mCarModeListView = (PullToRefreshListView) popupWindow_view.findViewById(R.id.listView1);
		mCarModeListView.setMode(PullToRefreshBase.Mode.DISABLED);
		ListView lv = mCarModeListView.getRefreshableView();
		mCarModeAdapter = new CarModeAdapter(this, new JSONArray(), handler);
		lv.setAdapter(mCarModeAdapter);	
		getCarModeData();
		// Model positions also carry the one-row header offset. The chosen model name replaces
		// mCarType, each popup that is still showing is closed, and the goods list opens.
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					String modeName = carModeJsonData.getJSONObject(arg2-1).optString("carModeName");
					ToastUtil.showMessage(CarTypeAllActivity.this, modeName);
					mCarType = modeName;
					if(carModePopupWindow.isShowing()) {
						carModePopupWindow.dismiss();  
						carModePopupWindow = null;
					}
					if(carSeriesPopupWindow.isShowing()) {
						carSeriesPopupWindow.dismiss();  
						carSeriesPopupWindow = null;
					}
					Intent intent1 = new Intent(CarTypeAllActivity.this,GoodsListActivity.class);
					intent1.putExtra("text", mCarType);
					startActivity(intent1);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
		
		// 设置背景颜色，在点击窗口外部时，需要更改回来  
		ColorDrawable dw = new ColorDrawable(0xffffffff);  
		carModePopupWindow.setBackgroundDrawable(dw);  
		carModePopupWindow.setFocusable(true);  
		// 设置弹出窗体的动画  
		carModePopupWindow.setAnimationStyle(R.style.AnimationFade);  
		carModePopupWindow.setOnDismissListener(new OnDismissListener() {  
			public void onDismiss() {  
				// Only clears the field; window alpha is left alone because this popup never
				// dimmed it.
				carModePopupWindow = null;
			}  
		});   
	}

	/**
	 * Picks the name array by the device's country code, wraps each name in GoodMan and sorts with
	 * GoodMan's own ordering. The letter index and list positions rely on this order.
	 */
	private void fillAndSortData(ArrayList<GoodMan> persons) {
		Locale locale = getResources().getConfiguration().locale;
		boolean china = "CN".equals(locale.getCountry());
		String[] datas;
		if (china) {
			datas = Cheeses.NAMES;
		} else {
			datas = Cheeses.sCheeseStrings;
		}

		for (int i = 0; i < datas.length; i++) {
			persons.add(new GoodMan(datas[i]));
		}
		Collections.sort(persons);
	}

 	/**
 	 * Wires up the back button, the brand list and the letter index. The click and indexer
 	 * listeners capture the same persons list that fillAndSortData fills before the adapter is
 	 * set, so their positions match adapter rows.
 	 */
 	private void initUI() {
 		findViewById(R.id.img_back).setOnClickListener(this);
 		
 		final ListView lv_content = (ListView) findViewById(R.id.lv_content);
		final ArrayList<GoodMan> persons = new ArrayList<GoodMan>();
		
		lv_content.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String brandName = persons.get(arg2).getName();
				ToastUtil.showMessage(CarTypeAllActivity.this, brandName);
				creatCarSeries();
				// Set after creatCarSeries, because tv_CarSeriesTitle is assigned inside the popup
				// build.
				tv_CarSeriesTitle.setText(brandName);
			}
			
		});
		fillAndSortData(persons);
		lv_content.setAdapter(new MyAdapter(persons, this));
		FancyIndexer mFancyIndexer = (FancyIndexer) findViewById(R.id.bar);
		mFancyIndexer
				.setOnTouchLetterChangedListener(new OnTouchLetterChangedListener() {
					@Override
					public void onTouchLetterChanged(String letter) {
						System.out.println("letter: " + letter);
						for (int i = 0; i < persons.size(); i++) {
							GoodMan goodMan = persons.get(i);
							String s = new StringBuilder().append(
									goodMan.getPinyin().charAt(0)).toString();
							if (TextUtils.equals(s, letter)) {
								lv_content.setSelection(i); // 选中项
								break;
							}
						}
					}
				});
	}

	/**
	 * Only the back image is handled; it closes this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}
 	

}
