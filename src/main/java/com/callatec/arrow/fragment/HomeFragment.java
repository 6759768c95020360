/*
 * The app's home screen. It shows a banner pager that advances by itself with a sliding indicator,
 * a grid of eight shortcut icons, a paged grid of hot products and a scrolling notice strip.
 * Product data is generated locally and added after a 300 ms delay on the main-thread handler.
 * Pull-down resets to page 1, and pull-up appends the next page. An overlay appears while the user
 * scrolls down and takes them back to the top when tapped. The inflated layout is cached:
 * onDestroyView detaches it, and onCreateView returns it unchanged on later calls.
 */
package com.callatec.arrow.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.callatec.arrow.BulletinActivity;
import com.callatec.arrow.DetailActivity;
import com.callatec.arrow.FootMarkActivity;
import com.callatec.arrow.GoodsListActivity;
import com.callatec.arrow.MainActivity;
import com.callatec.arrow.MessageCenterActivity;
import com.callatec.arrow.OrderListActivity;
import com.callatec.arrow.R;
import com.callatec.arrow.SearchActivity;
import com.callatec.arrow.adapter.Hot_Product_GridAdapter;
import com.callatec.arrow.adapter.JDViewAdapter;
import com.callatec.arrow.adapter.MyGridAdapter;
import com.callatec.arrow.bean.AdverNotice;
import com.callatec.arrow.city.City;
import com.callatec.arrow.city.CityConstant;
import com.callatec.arrow.city.CitySelectActivity;
import com.callatec.arrow.utils.JSONUtil;
import com.callatec.arrow.utils.NumberUtils;
import com.callatec.arrow.widget.CustomProgressDialog;
import com.callatec.arrow.widget.JDAdverView;
import com.callatec.arrow.widget.MyGridView1;
import com.callatec.arrow.widget.TelephoneDialog;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener{

	private ViewPager	mPager;

	/**
	 * Four banners. The indicator arithmetic in MyPagerListener hard-codes this count as 4.
	 */
	private int[]	mBanner			= new int[] {
										R.drawable.banner1,
										R.drawable.banner2,
										R.drawable.img_home_banner3,
										R.drawable.img_home_banner4 };
	/**
	 * Index-matched with mFunctionName. Positions 0–7 here are the positions handled in
	 * pull_refresh_grid's item click switch.
	 */
	private int[]	mFunction		= new int[] {
										R.drawable.icon_lqq,
										R.drawable.icon_scp,
										R.drawable.icon_yg,
										R.drawable.icon_laba,
										R.drawable.icon_plcg,
										R.drawable.icon_ddgl,
										R.drawable.icon_zj_1,
										R.drawable.icon_lxkf,
	};
	
	private String[]	mFunctionName	= new String[] {
										"滤清器",
										"刹车片",
										"雨刮片",
										"喇叭",
										"批量采购",
										"订单管理",
										"足迹",
										"联系客服"

	};
	

	private View layout;

	/**
	 * 下拉刷新
	 */
	private PullToRefreshScrollView	mPtrScrollView;
	
	MyGridView1	pull_refresh_grid;
	MyGridView1	gv_ProductList;
	
	Hot_Product_GridAdapter	mHotAdapter;
	
	CustomProgressDialog	mProgressDialog;
	
	private String icon;
	
	private String uid;
	
	private boolean isLogined;
	
	private ImageView	mImageView;
	
	private ImageView	mImgCover;

	/**
	 * Written by MyPagerListener and read by autoScroll to hold the banner still while a finger is
	 * on it.
	 */
	private boolean isDragging;
	
	/**
	 * The previously selected pager position, starting at 0. onPageSelected compares it with the
	 * new position to tell forward from backward moves.
	 */
	private int	mLastPos;
	
	private City city;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returning early skips every init step, so autoScroll and the listeners are set up only
		// once per fragment instance.
		if (layout != null) {
			return layout;
		}
		layout = inflater.inflate(R.layout.fragment_home, container, false);
		initView();
		initPager();
		autoScroll();
		return layout;
	}

	
	private void initView() {
		layout.findViewById(R.id.img_home_logo).setOnClickListener(this);
		layout.findViewById(R.id.img_home_message_center).setOnClickListener(this);
		layout.findViewById(R.id.layout_home_search).setOnClickListener(this);
		
		mPtrScrollView = (PullToRefreshScrollView) layout.findViewById(R.id.ptrScrollView_home);
		mPtrScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		mProgressDialog = CustomProgressDialog.createDialog(getActivity());
		ScrollView scrollView = mPtrScrollView.getRefreshableView();
		// After the first MOVE of a gesture records a start offset, the overlay is shown if the
		// offset grew. It is hidden if the offset shrank, or if it is unchanged and below 150.
		// Example: start 300, then 350 shows it, and 250 hides it. Returning false lets the
		// ScrollView still scroll. UP rearms the start capture and hides the overlay at the very
		// top.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			private int ScrollY_Move;
			private int ScrollY_Up;
			private int Cha;
			private int First_ScrollY_Move;
			boolean isFirst = true;
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					if (isFirst) {
						First_ScrollY_Move = v.getScrollY();
						isFirst= false;
					}
					ScrollY_Move = v.getScrollY();
					Cha = ScrollY_Move - First_ScrollY_Move;
					if (!(First_ScrollY_Move >= ScrollY_Move && Cha <= 200)) {
						layout.findViewById(R.id.img_home_overlay).setVisibility(View.VISIBLE);
						break;
					}else if (!(First_ScrollY_Move<= ScrollY_Move && Cha >= -200 && ScrollY_Move >= 150))
					{
						layout.findViewById(R.id.img_home_overlay).setVisibility(View.INVISIBLE);
					}
					break;
				case MotionEvent.ACTION_UP:
					ScrollY_Up = v.getScrollY();
					isFirst = true;
					if (ScrollY_Up == 0) {
						layout.findViewById(R.id.img_home_overlay).setVisibility(View.INVISIBLE);
					}
					break;
				}
				
				return false;
			}

		});
		// Clicking the overlay scrolls to the top and hides it (see onClick).
		layout.findViewById(R.id.img_home_overlay).setOnClickListener(this);
		
		mPtrScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			// Dropping the old array matters because getHotProductList appends to hotProductData.
			// The refresh indicator is cleared at once, while the new rows arrive 300 ms later and
			// dismiss the progress dialog.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 重置page以及数据
				page = 1;
				hotProductData = new JSONArray();
				mProgressDialog.show();
				getHotProductList();
				refreshingComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// page rises on every pull-up, even past totalPage. After page 10, later pulls
				// only clear the refresh indicator.
				page++;
				if (page <= totalPage) {
					getHotProductList();
				}
				refreshingComplete();
			}
		});
		
		pull_refresh_grid = (MyGridView1) layout.findViewById(R.id.pull_refresh_grid);
		pull_refresh_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The four category icons all open GoodsListActivity with no extras. Position 4
				// has no action.
				switch (position) {
				case 0:
				case 1:
				case 2:
				case 3:
				{
					Intent intent = new Intent(getActivity(), GoodsListActivity.class);
					startActivity(intent);
					break;
				}
				case 4:
					// 批量采购
					break;
				case 5:
				{
					Intent intent = new Intent(getActivity(), OrderListActivity.class);
					// "1" is passed as the mode extra read by OrderListActivity.
					intent.putExtra("mode", "1");
					startActivity(intent);
					break;
				}
				case 6:
					// 足迹
					Intent intent6 = new Intent(getActivity(), FootMarkActivity.class);
					startActivity(intent6);
					break;
				case 7:
					// 联系客服
					TelephoneDialog.createDialog(getActivity()).setMessage("13900000000");
					TelephoneDialog.createDialog(getActivity()).show();
					break;

				default:
					break;
				}
			}
		});
		layout.findViewById(R.id.ll_kb_more).setOnClickListener(this);
		
		// A transparent selector, so tapped cells show no highlight.
		pull_refresh_grid.setSelector(new ColorDrawable(0));
		
		gv_ProductList = (MyGridView1) layout.findViewById(R.id.gv_ProductList);
		
		MyGridAdapter mAdapter = new MyGridAdapter(getActivity(), mFunction, mFunctionName, handler);
		pull_refresh_grid.setAdapter(mAdapter);
		
		// The adapter is given the current array. Later loads rebind through setData, so a
		// replaced hotProductData still reaches it.
		mHotAdapter = new Hot_Product_GridAdapter(getActivity(), hotProductData, handler);
		gv_ProductList.setAdapter(mHotAdapter);
		gv_ProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// position indexes hotProductData directly, which holds the rows in the same
					// order the adapter shows them.
					gotoDetail(hotProductData.getJSONObject(position).optString("GoodsId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// The first page loads as soon as the view is built.
		getHotProductList();
		
		
		mImgCover = (ImageView) layout.findViewById(R.id.img_cover);
		mImageView = (ImageView) layout.findViewById(R.id.img_indicator01);
		
		// initData must fill datas before JDViewAdapter is created from it.
		initData();
		adapter =  new JDViewAdapter(datas);
		tbView = (JDAdverView) layout.findViewById(R.id.jdadver);
		tbView.setAdapter(adapter);
		 
	}
	
	private void gotoDetail(String info){
		Intent intent = new Intent(getActivity(), DetailActivity.class);
		intent.putExtra("goodsinfo_to_detail", info);
		intent.putExtra("goods_cx", "");
		startActivity(intent);
	};
	

	/**
	 * page is the next page to request. totalPage is a fixed limit of 10.
	 */
	int page = 1;
	int totalPage = 10;
	JSONArray hotProductData = new JSONArray();
	ArrayList<AdverNotice> datas = new ArrayList<AdverNotice>();
	JDAdverView tbView;
	JDViewAdapter adapter;
	
	/**
	 * No message is handled. The handler serves only as the main-thread poster and is passed to
	 * both grid adapters.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			default:
				break;
			}
		}
	};
	
	private void getHotProductList() {
		// Each run appends 20 generated rows to hotProductData. Every 3rd row (i = 0, 3, 6…) gets
		// the first name. GoodsId is "1200" plus i, so i = 5 gives "12005", and each page repeats
		// the same ids.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					int len = 20;
					for (int i = 0; i < len; i++) {
						JSONObject temp = new JSONObject();
						if (i % 3 == 0) {
							temp.put("GoodsName", "箭牌空气滤清器 07款丰田新皇冠2.5 / 3.0车用" + i);
						} else {
							temp.put("GoodsName", "箭牌空气滤清器 丰田德索PASEO STARLET 新款五菱子弹头" + i);
						}
						temp.put("GoodsPrice", NumberUtils.formatPrice(i));
						temp.put("GoodsId", "1200" + i);
						temp.put("GoodsIcon", "http://images.shop.example/product/big/20160413112908_01_895218fe-3fe8-4ccc-aacd-d9daf105927f.JPG");
						temp.put("GoodsType", "NO-1" + i);
						temp.put("IsFavor", 0);
						hotProductData.put(temp);
					}
					mHotAdapter.setData(hotProductData);
					mHotAdapter.notifyDataSetChanged();
					mProgressDialog.dismiss();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 300);
	}
	
	/**
	 * Combines the held data with array through JSONUtil.hebingJSONArray and rebinds the adapter.
	 * synchronized locks on the fragment.
	 */
	public synchronized void setListData(JSONArray array) {
		refreshingComplete();
		hotProductData = JSONUtil.hebingJSONArray(hotProductData ,array);
		mHotAdapter.setData(hotProductData);
		mHotAdapter.notifyDataSetChanged();
	}
	
	
	
	public void showRefreshing() {
		mPtrScrollView.setRefreshing();
	}

	
	/**
	 * Posted rather than called directly, so onRefreshComplete runs after the current refresh
	 * callback has returned.
	 */
	public void refreshingComplete() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				mPtrScrollView.onRefreshComplete();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// tbView.start is called on every resume, not just the first one.
		tbView.start();
	}
	
	private void initData() {
		datas.add(new AdverNotice("瑞士维氏军刀 新品满200-50", "最新"));
		datas.add(new AdverNotice("家居家装焕新季，讲199减100！", "最火爆"));
		datas.add(new AdverNotice("带上相机去春游，尼康低至477", "HOT"));
		datas.add(new AdverNotice("价格惊呆！电信千兆光纤上市gfdgfdsgfdsgfds", "new"));
	}
	
	/**
	 * doInBackground only posts an empty runnable and returns null. onPostExecute then clears the
	 * pull indicator on the main thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPtrScrollView.onRefreshComplete();
		}
	}

	private void activeCategory() {
	    // The cast assumes the host is MainActivity.
	    MainActivity activity = (MainActivity) getActivity();
		activity.activeCategory();
	}
	
	/**
	 * Stores the login state and user fields that the three getters below return unchanged.
	 */
	public void setIsLogined(boolean isLogined, String uid, String icon) {
	    this.isLogined = isLogined;
	    this.uid = uid;
	    this.icon = icon;
	}

	public boolean getLogined() {
	    return isLogined;
	}
	
	public String getUid() {
	    return uid;
	}
	
	public String getIcon() {
	    return icon;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached layout must leave its old parent before the next onCreateView returns it. A
		// view that still has a parent cannot be added to another container.
		ViewGroup parent = (ViewGroup) layout.getParent();
		parent.removeView(layout);
	}
	
	/**
	 * Creates a new BannerItemFragment for each position and cycles the four images by position
	 * modulo their count. For example, 1002 % 4 = 2 gives img_home_banner3.
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BannerItemFragment fragment = new BannerItemFragment();
			fragment.setResId(mBanner[position % mBanner.length]);
			return fragment;
		}

		@Override
		public int getCount() {
			// A large fixed count that stands in for an endless loop of banners.
			return 10000;
		}
	}

	private void initPager() {
		mPager = (ViewPager) layout.findViewById(R.id.pager_banner);
		FragmentManager fm = getChildFragmentManager();
		MyPagerAdapter adapter = new MyPagerAdapter(fm);
		mPager.setAdapter(adapter);
		// Starting at 1000 leaves room to swipe backward. 1000 % 4 = 0, so the first banner shows
		// first. The listener is attached afterward, so this jump does not animate the indicator.
		mPager.setCurrentItem(1000);
		mPager.setOnPageChangeListener(new MyPagerListener());
	}
	
	private void autoScroll() {
		// Reschedules itself every 3000 ms whether or not it advanced. A drag only skips the step
		// that happens to fall during it.
		mPager.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (!isDragging) {
					mPager.setCurrentItem(mPager.getCurrentItem() + 1);
				}
				mPager.postDelayed(this, 3000);
			}
		}, 3000);
	}
	
	class MyPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			int width = mImgCover.getWidth();
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
			int rightMargin = layoutParams.rightMargin;
			// The indicator offsets assume exactly four banners, matching mBanner. Example: with
			// width 20 and rightMargin 10, moving forward to position 1002 slides the cover from
			// 30 to 60. The slots wrap, so moving between the fourth and the first banner slides
			// between 90 and 0.
			int endPos = (width + rightMargin) * (position % 4);
			int startPos;
			// (position + 3) % 4 is the previous slot, (position − 1) mod 4, without going
			// negative. The else branch uses the next slot for backward moves.
			if (mLastPos < position) {
				startPos = (width + rightMargin) * ((position + 3) % 4);
			} else {
				startPos = (width + rightMargin) * ((position + 1) % 4);
			}
			ObjectAnimator.ofFloat(mImgCover, "translationX", startPos, endPos).setDuration(300).start();
			mLastPos = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// SETTLING also clears the flag, so auto-advance can resume as soon as the finger
			// lifts.
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				isDragging = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:
				isDragging = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				isDragging = false;
				break;
			}
		}
	}
	
	private void initData2(){
		
	}
	
	private void selectCity() {
        // Starts the city picker for a result under CityConstant.REQUEST_CITY. The slide
        // transition is applied right after the start.
        Intent in = new Intent(getActivity(), CitySelectActivity.class);
        in.putExtra("city", city);
        startActivityForResult(in, CityConstant.REQUEST_CITY);
        getActivity().overridePendingTransition(R.anim.slide_in_right , R.anim.slide_out_left);
    }

	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.layout_home_search:
			intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.img_home_message_center:
			intent = new Intent(getActivity(), MessageCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.img_home_overlay:
			// Scrolls smoothly back to the top and hides the overlay at once, without waiting for
			// the scroll to finish.
			mPtrScrollView.getRefreshableView().smoothScrollTo(0, 0);
			layout.findViewById(R.id.img_home_overlay).setVisibility(View.INVISIBLE);
			break;
		case R.id.ll_kb_more:
			intent = new Intent(getActivity(), BulletinActivity.class);
			startActivity(intent);
			break;
		}
	}
}
