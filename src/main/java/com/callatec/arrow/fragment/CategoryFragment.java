/*
 * Builds the category screen: a pull-to-refresh scroll view holding two grids, one of part types
 * and one of car brands, each fed from parallel icon and name arrays. The inflated layout is
 * cached in a field, so onCreateView builds and wires it once and later calls return the same
 * view. onDestroyView detaches that cached view from its parent so it can be attached again. Grid
 * taps and the search and "more" links each open another activity, and a refresh runs GetDataTask,
 * which only ends the refresh animation.
 */
package com.callatec.arrow.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.callatec.arrow.CarTypeAllActivity;
import com.callatec.arrow.CategoryAllActivity;
import com.callatec.arrow.GoodsListActivity;
import com.callatec.arrow.R;
import com.callatec.arrow.SearchActivity;
import com.callatec.arrow.adapter.CategoryCarTypeGridViewAdapter;
import com.callatec.arrow.adapter.CategoryGridViewAdapter;
import com.callatec.arrow.widget.MyGridView1;

public class CategoryFragment extends Fragment implements View.OnClickListener {

	MyGridView1 gv_items_category_menu1;
	MyGridView1 gv_items_category_menu2;
	PullToRefreshScrollView mPtrScrollView;
	/**
	 * Icons and names are matched by index, so both arrays must keep the same length and order.
	 */
	private int[] mMenu1 = { R.drawable.icon_lqq, R.drawable.icon_scp, R.drawable.icon_yg, R.drawable.icon_laba };
	private String[] mMenu1Name = { "滤清器", "刹车片", "雨刮片", "喇叭" };
	private int[] mMenu2 = { R.drawable.logo_03, R.drawable.logo_05, R.drawable.logo_07, R.drawable.logo_09,
			R.drawable.logo_15, R.drawable.logo_16, R.drawable.logo_17, R.drawable.logo_18, R.drawable.logo_26,
			R.drawable.logo_24, R.drawable.logo_25, R.drawable.logo_23 };

	/**
	 * Twelve names for the twelve logos above; the brand grid's click handler indexes this array
	 * with the tapped position.
	 */
	private String[] mMenu2Name = { "宝马", "奔驰", "奥迪", "大众", "本田", "丰田", "日产", "别克", "现代", "福特", "标致", "雪佛兰" };

	/**
	 * handleMessage is empty, so any message posted here by the grid adapters is dropped.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

		}
	};

	private View layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Returning the cached layout skips initView, so views, adapters and listeners are not
		// wired a second time.
		if (layout != null) {
			return layout;
		} else {
			layout = inflater.inflate(R.layout.fragment_category, container, false);
			initView();
			return layout;
		}
	}

	private void initView() {

		mPtrScrollView = (PullToRefreshScrollView) layout.findViewById(R.id.ptrScrollView_Category);
		// BOTH lets the user pull from either end, and both directions call the same listener.
		mPtrScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		mPtrScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 拉取数据.
				new GetDataTask().execute();
			}
		});

		layout.findViewById(R.id.tv_Car_More).setOnClickListener(this);
		layout.findViewById(R.id.tv_Category_More).setOnClickListener(this);
		gv_items_category_menu1 = (MyGridView1) layout.findViewById(R.id.gv_items_category_menu1);
		// A ColorDrawable of color 0 is fully transparent, so the grid shows no selection
		// highlight.
		gv_items_category_menu1.setSelector(new ColorDrawable(0));
		gv_items_category_menu2 = (MyGridView1) layout.findViewById(R.id.gv_items_category_menu2);
		gv_items_category_menu2.setSelector(new ColorDrawable(0));

		CategoryGridViewAdapter mMenu1Adapter = new CategoryGridViewAdapter(getActivity(), mMenu1, mMenu1Name, handler);
		gv_items_category_menu1.setAdapter(mMenu1Adapter);
		gv_items_category_menu1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions 0 to 3 all open GoodsListActivity with no extras; for example, tapping
				// position 2 opens the same screen as position 0, and any other position does
				// nothing.
				switch (arg2) {
				case 0:
				case 1:
				case 2:
				case 3:
					Intent intent1 = new Intent(getActivity(), GoodsListActivity.class);
					startActivity(intent1);
					break;
				default:
					break;
				}
			}
		});
		layout.findViewById(R.id.layout_category_search).setOnClickListener(this);
		CategoryCarTypeGridViewAdapter mMenu2Adapter = new CategoryCarTypeGridViewAdapter(getActivity(), mMenu2, mMenu2Name, handler);
		gv_items_category_menu2.setAdapter(mMenu2Adapter);
		gv_items_category_menu2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position indexes mMenu2Name directly, so tapping position 0 sends 宝马 under
				// the extra key "text".
				String carType = mMenu2Name[arg2];

				Intent intent1 = new Intent(getActivity(), GoodsListActivity.class);
				intent1.putExtra("text", carType);
				startActivity(intent1);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached layout outlives its view; removing it from its old parent lets the next
		// onCreateView return it without Android refusing a child that already has a parent.
		ViewGroup parent = (ViewGroup) layout.getParent();
		parent.removeView(layout);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Each clickable id registered in initView opens its own activity; unknown ids are
		// ignored.
		switch (v.getId()) {
		case R.id.layout_category_search:
			Intent intent1 = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent1);
			break;
		case R.id.tv_Category_More:
			Intent it = new Intent(getActivity(), CategoryAllActivity.class);
			startActivity(it);
			break;
		case R.id.tv_Car_More:
			Intent it1 = new Intent(getActivity(), CarTypeAllActivity.class);
			startActivity(it1);
			break;
		default:
			break;
		}
	}

	/**
	 * 下拉刷新任务
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// No data is fetched; the null result still reaches onPostExecute on the UI thread.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			mPtrScrollView.onRefreshComplete();
		}
	}
}
