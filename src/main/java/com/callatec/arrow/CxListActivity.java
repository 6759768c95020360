/*
 * Shows a pull-to-refresh list of promotional goods under a header with three filter buttons, and
 * lets the user set a quantity per row and add goods to a cart stored with ActiveAndroid. Data
 * arrives through Runnables posted with a 300 ms delay on the shared handler; each one builds a
 * JSON array and hands it to an adapter, and for the goods list setListData folds each new page
 * into CxGoodsJson. The brand, category and car filters are PopupWindows built on first use with
 * width menuSize, which onResume computes. Each is shown at the right edge below the status bar
 * and set to null on dismiss, so the next tap builds it again. Choosing a car goes through three
 * popups in order, brand list, then series, then model, and the name chosen at the last level
 * reached is written into the header's car text.
 */
package com.callatec.arrow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callatec.arrow.adapter.BrandAdapter;
import com.callatec.arrow.adapter.CarModeAdapter;
import com.callatec.arrow.adapter.CarSeriesAdapter;
import com.callatec.arrow.adapter.CategoryListAdapter;
import com.callatec.arrow.bean.InCart;
import com.callatec.arrow.fancylistindexer.Cheeses;
import com.callatec.arrow.fancylistindexer.FancyIndexer;
import com.callatec.arrow.fancylistindexer.FancyIndexer.OnTouchLetterChangedListener;
import com.callatec.arrow.fancylistindexer.GoodMan;
import com.callatec.arrow.fancylistindexer.MyAdapter;
import com.callatec.arrow.utils.JSONUtil;
import com.callatec.arrow.utils.NumberUtils;
import com.callatec.arrow.utils.ScreenUtils;
import com.callatec.arrow.utils.ToastUtil;
import com.callatec.arrow.utils.ToastUtils;
import com.callatec.arrow.utils.UILUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the back button, the overlay, the three header buttons and the cancel views
 * of the car-type, brand and category popups, which register this activity as their listener.
 */
public class CxListActivity extends Activity implements OnClickListener {

	/**
	 * Hidden while the list's first item is at the top and shown once it scrolls away; tapping it
	 * jumps the list back to position 0.
	 */
	private ImageView mImgOverlay;

	PullToRefreshListView mPullRefreshListView;
	GoodsListAdapter goodsListAdapter;

	/**
	 * page counts loaded pages from 1. Pull-up increments it and loads only while it stays within
	 * totalPage.
	 */
	int page = 1;
	int totalPage = 10;

	/**
	 * Holds every row loaded so far. setListData replaces it with the combined array, and item
	 * clicks index into it.
	 */
	JSONArray CxGoodsJson = new JSONArray();

	/**
	 * Shared handler that runs the delayed data loaders and the onRefreshComplete posts. It is
	 * also passed to every adapter built here.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// A message with what 2 carries a category name in obj. The name goes into the
			// header's type text and the category popup is closed; nulling the field makes the
			// next header tap build a new popup.
			case 2:
				tv_List_Goods_Type.setText(String.valueOf(msg.obj));
				goodsCategoryPopupWindow.dismiss();
				goodsCategoryPopupWindow = null;
				break;

			default:
				break;
			}
		}

	};

	TextView tv_List_Goods_Brand;
	TextView tv_List_Goods_Type;
	TextView tv_List_Goods_Car;

	/**
	 * Only sets the layout and delegates to initUI, which must run after setContentView because it
	 * looks up views in that layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cx_list);
		initUI();
	}

	/**
	 * Wires the goods list: both pull directions, a non-selectable header holding the filter
	 * buttons, the overlay toggle, item clicks, the adapter, and the first page load at the end.
	 */
	private void initListView() {

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down only ends the refresh indicator; it neither reloads nor clears
						// the rows already shown.
						refreshingComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example with totalPage 10: the pull that moves page from 10 to 11 shows
						// the last-page toast and sets page back to 10, so every later pull takes
						// the same branch again.
						page++;
						if (page <= totalPage) {
							TestData();
						} else {
							ToastUtil.showMessage(getApplicationContext(),
									"已经是最后一页数据");
							page = totalPage;
							// No load will call refreshingComplete in this branch, so it is called
							// here to end the footer's refreshing state.
							refreshingComplete();
						}
					}
				});

		View head = getLayoutInflater().inflate(R.layout.cx_list_head,
				null);

		tv_List_Goods_Brand = (TextView) head
				.findViewById(R.id.tv_Goods_Brand);
		tv_List_Goods_Type = (TextView) head.findViewById(R.id.tv_Goods_Type);
		tv_List_Goods_Car = (TextView) head.findViewById(R.id.tv_Car_Type);

		head.findViewById(R.id.btn_Goods_Type).setOnClickListener(this);
		head.findViewById(R.id.btn_Car_Type).setOnClickListener(this);
		head.findViewById(R.id.btn_Goods_Brand).setOnClickListener(this);

		ListView lv = mPullRefreshListView.getRefreshableView();
		// Added with isSelectable false, so the header takes list position 0 and the data rows
		// start at position 1.
		lv.addHeaderView(head, null, false);

		lv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The overlay is shown whenever anything other than the list's first item is
				// topmost.
				if (firstVisibleItem > 0) {
					mImgOverlay.setVisibility(View.VISIBLE);
				} else {
					mImgOverlay.setVisibility(View.INVISIBLE);
				}
			}

		});

		mPullRefreshListView
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							// position counts the header row, hence the minus one: a click at
							// position 1 reads CxGoodsJson index 0. A position past the array's
							// end throws JSONException, which is caught and printed.
							JSONObject tmp = CxGoodsJson
									.getJSONObject(position - 1);
							gotoDetail(tmp.optString("GoodsId"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		goodsListAdapter = new GoodsListAdapter(CxGoodsJson, handler);
		lv.setAdapter(goodsListAdapter);
		TestData();
	}

	/**
	 * Opens DetailActivity with the goods id and a fixed promotion text as extras.
	 */
	private void gotoDetail(String info) {
		Intent intent = new Intent(CxListActivity.this, DetailActivity.class);
		intent.putExtra("goodsinfo_to_detail", info);
		intent.putExtra("goods_cx", "10送1");
		startActivity(intent);
	}

	/**
	 * If a row with the same goodsId exists, num is added to its count. Otherwise mInCart is saved
	 * with num as its count. Either way the toast and the refresh_incart broadcast
	 * follow.
	 */
	private void add2Cart(InCart mInCart, int num) {
		// executeSingle returns null when no stored row has this goodsId, which selects the insert
		// branch below.
		InCart inCart = new Select().from(InCart.class)
				.where("goodsId=?", mInCart.getGoodsId()).executeSingle();
		if (inCart != null) {
			inCart.setNum(inCart.getNum() + num);
			inCart.save();
		} else {
			mInCart.save();
		}

		ToastUtils.showToast(this, "已添加至购物车");

		Intent intent = new Intent();
		intent.setAction("broadcast_filter");
		intent.putExtra("broadcast_intent", "refresh_incart");
		sendBroadcast(intent);
	}

	/**
	 * Parses the quantity shown on a row button. Integer.valueOf throws NumberFormatException if
	 * the text is not a whole number, and none of the callers catches it.
	 */
	private int getNum(TextView tvNum) {
		String num = tvNum.getText().toString().trim();
		return Integer.valueOf(num);
	}

	/**
	 * After 300 ms, builds ten rows with the keys that getView, the cart button and the item click
	 * read, then passes them to setListData. Even indexes get the short name and odd indexes get
	 * the long one, and each row's price equals its index.
	 */
	private void TestData() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {

					int len = 10;
					JSONArray tmpGoodsJsonArray = new JSONArray();
					for (int i = 0; i < len; i++) {
						JSONObject temp = new JSONObject();
						if (i % 2 == 0) {
							temp.put("GoodsName", "箭牌空气滤清器 丰田德索PASEO STARLET 新款五菱子弹头");
						} else {
							temp.put(
									"GoodsName",
									"箭牌空气滤清器 丰田德索PASEO STARLET 新款五菱子弹头箭牌空气滤清器 丰田德索PASEO STARLET 新款五菱子弹头");
						}
						temp.put("GoodsPrice", Double.valueOf(i));
						temp.put("GoodsPercent", "好评" + 95 + "%");
						// This is string concatenation, not addition: for i = 3 the value is
						// "1243".
						temp.put("GoodsComment", "12" + 4 + i);
						// Ids are strings. i = 3 gives "12003", the value that gotoDetail passes
						// on and that add2Cart looks up.
						temp.put("GoodsId", "1200" + i);
						temp.put("GoodsCx", "10送1");
						temp.put(
								"GoodsIcon",
								"http://images.shop.example/product/big/20160413112908_01_895218fe-3fe8-4ccc-aacd-d9daf105927f.JPG");
						temp.put("GoodsType", "" + i);
						temp.put("IsFavor", 0);
						temp.put("IsPhone", 1);
						tmpGoodsJsonArray.put(temp);
					}
					setListData(tmpGoodsJsonArray);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 300);

	}

	/**
	 * Ends the refresh indicator, then points CxGoodsJson at whatever JSONUtil.hebingJSONArray
	 * returns for the old and new arrays. The field may now refer to a different array than the
	 * adapter holds, so setData is needed before notifyDataSetChanged.
	 */
	public synchronized void setListData(JSONArray array) {
		refreshingComplete();
		CxGoodsJson = JSONUtil.hebingJSONArray(CxGoodsJson, array);
		goodsListAdapter.setData(CxGoodsJson);
		goodsListAdapter.notifyDataSetChanged();
	}

	/**
	 * Starts the library's refreshing state on the list.
	 */
	public void showRefreshing() {
		mPullRefreshListView.setRefreshing();
	}

	/**
	 * Posting instead of calling directly makes onRefreshComplete run on the handler's thread
	 * after the current callback has returned.
	 */
	public void refreshingComplete() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder {
		ImageView imgIcon;
		ImageView imgVip;
		TextView tvTitle;
		TextView tv_Cx;
		TextView tvPrice;
		TextView tvPercent;
		Button btnReduce;
		Button btnAdd;
		Button btnAddCart;
		Button btnNumEdit;
		Boolean flag = false;
	}

	/**
	 * Binds goods JSON objects to rows. It keeps each row's chosen quantity in nums, keyed by list
	 * position, so a recycled view shows the count of the position it is now bound to.
	 */
	class GoodsListAdapter extends BaseAdapter {
		Handler mhandler;
		JSONArray mGoodsJson;
		/**
		 * A position with no entry reads as quantity 1.
		 */
		SparseIntArray nums = new SparseIntArray();

		public GoodsListAdapter(JSONArray goodsJson, Handler handler) {
			mhandler = handler;
			mGoodsJson = goodsJson;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new row is inflated and its views are cached only when no recycled view is
			// offered. The promotion text view is made visible once, at inflation.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_goods_list_list, null);
				ViewHolder holder = new ViewHolder();
				holder.imgIcon = (ImageView) convertView
						.findViewById(R.id.img_icon);
				holder.btnReduce = (Button) convertView
						.findViewById(R.id.btn_cart_reduce);
				holder.btnAdd = (Button) convertView
						.findViewById(R.id.btn_cart_add);
				holder.btnNumEdit = (Button) convertView
						.findViewById(R.id.btn_cart_num_edit);
				holder.btnAddCart = (Button) convertView
						.findViewById(R.id.btn_cart_add2);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tvPrice = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.tv_Cx = (TextView) convertView.findViewById(R.id.tv_Cx);
				holder.tv_Cx.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			}

			final ViewHolder holder = (ViewHolder) convertView.getTag();
			try {

				final JSONObject goodsInfo = mGoodsJson.getJSONObject(position);
				holder.tvTitle.setText(goodsInfo.optString("GoodsName"));
				holder.tvPrice.setText(NumberUtils.formatPrice(goodsInfo
						.optDouble("GoodsPrice")));

				// Each goods' quantity is kept in nums under its position, so a recycled row shows
				// its own count. Reduce is disabled at 1 so the buttons never take it below 1.
				int num = nums.get(position, 1);
				holder.btnNumEdit.setText("" + num);
				if (num > 1) {
					holder.btnReduce.setEnabled(true);
				} else {
					holder.btnReduce.setEnabled(false);
				}

				// Listeners are set on every bind, so a recycled row's buttons act on the current
				// position and goodsInfo rather than on the row the view was first built for.
				holder.btnReduce.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the value from the button text, not from nums. Example: text 3
						// becomes 2 and is stored under this position, and reduce stays enabled
						// until the value reaches 1.
						int num = getNum(holder.btnNumEdit);
						num--;
						holder.btnNumEdit.setText("" + num);
						nums.put(position, num);
						if (num == 1) {
							holder.btnReduce.setEnabled(false);
						}
					}
				});
				holder.btnAdd.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any increase makes reducing possible again.
						holder.btnReduce.setEnabled(true);
						int num = getNum(holder.btnNumEdit);
						num++;
						holder.btnNumEdit.setText("" + num);
						nums.put(position, num);
					}
				});
				holder.btnAddCart.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// All fields are read as strings. GoodsPrice and IsFavor are parsed below,
						// so both must hold numeric values or Double.valueOf or Integer.valueOf
						// throws.
						String goodsId = goodsInfo.optString("GoodsId");
						String goodsIcon = goodsInfo.optString("GoodsIcon");
						String goodsName = goodsInfo.optString("GoodsName");
						String goodsType = goodsInfo.optString("GoodsType");
						String goodsPrice = goodsInfo.optString("GoodsPrice");
						String isFavor = goodsInfo.optString("IsFavor");
						int num = getNum(holder.btnNumEdit);
						InCart mInCart = new InCart(goodsId, goodsName,
								goodsIcon, goodsType, Double
										.valueOf(goodsPrice), Integer
										.valueOf(isFavor), num);
						// num is passed separately because, for a goods already in the cart,
						// add2Cart adds it to the stored count instead of saving mInCart.
						add2Cart(mInCart, num);
					}
				});
				holder.tv_Cx.setText(goodsInfo.optString("GoodsCx"));
				UILUtils.displayImage(CxListActivity.this, goodsInfo.optString(
						"GoodsIcon"), holder.imgIcon);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Only swaps the backing array. Callers must follow with notifyDataSetChanged, as
		 * setListData does.
		 */
		public void setData(JSONArray goodsJson) {
			mGoodsJson = goodsJson;
		}

		@Override
		public int getCount() {
			return mGoodsJson.length();
		}

		@Override
		public Object getItem(int position) {
			return mGoodsJson.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	private void initView() {
		mImgOverlay = (ImageView) findViewById(R.id.img_overlay);
		findViewById(R.id.img_back).setOnClickListener(this);
		mImgOverlay.setOnClickListener(this);
	}

	/**
	 * Order matters: initView assigns mImgOverlay, and the scroll listener that initListView
	 * installs uses it.
	 */
	private void initUI() {
		initView();
		initListView();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:// 返回
			CxListActivity.this.finish();
			break;
		case R.id.img_overlay:
			// Scrolls the inner ListView back to its first position, which is the header.
			mPullRefreshListView.getRefreshableView().setSelection(0);
			break;

		case R.id.btn_Goods_Type:
			getGoodsCategoryPopupWindow();
			break;
		case R.id.btn_Car_Type:
			getCarTypePopupWindow();
			break;
		case R.id.btn_Goods_Brand:
			getGoodsBrandPopupWindow();
			break;
		// Several popup layouts share the tv_cancel id, so every car-type, brand or category popup
		// still open is dismissed and cleared; the null checks skip those never built or already
		// closed.
		case R.id.tv_cancel:
			if (carTypePopupWindow != null) {
				carTypePopupWindow.dismiss();
				carTypePopupWindow = null;
			}
			if (goodsBrandPopupWindow != null) {
				goodsBrandPopupWindow.dismiss();
				goodsBrandPopupWindow = null;
			}
			if (goodsCategoryPopupWindow != null) {
				goodsCategoryPopupWindow.dismiss();
				goodsCategoryPopupWindow = null;
			}
			break;
		}
	}

	/**
	 * Picks one of two Cheeses name arrays, depending on whether the locale's country is CN, wraps
	 * each name in a GoodMan and sorts the list with GoodMan's natural ordering. The letter
	 * indexer jumps to the first match in this order.
	 */
	private void fillAndSortData(ArrayList<GoodMan> persons) {

		Locale locale = getResources().getConfiguration().locale;
		boolean china = locale.getCountry().equals("CN");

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
	 * The header's car text is written only through this method, so every car popup choice ends up
	 * here.
	 */
	public void setCarType(String carType) {
		tv_List_Goods_Car.setText(carType);
	}

	/**
	 * Null when not built. getCarTypePopupWindow builds it again after every dismiss.
	 */
	PopupWindow carTypePopupWindow;

	/**
	 * Builds the first car popup: a letter-indexed, sorted list of names. Tapping a name opens the
	 * series popup and titles it with that name.
	 */
	protected void initCarTypePopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.filter_car_type_menu_fragment, null, false);
		// The width menuSize is set in onResume, so a popup built before the first onResume would
		// have zero width. The MATCH_PARENT height may later be overridden in
		// getCarTypePopupWindow.
		carTypePopupWindow = new PopupWindow(
				popupWindow_view,
				menuSize,
				LayoutParams.MATCH_PARENT, true);

		popupWindow_view.findViewById(R.id.tv_cancel).setOnClickListener(this);

		popupWindow_view.findViewById(R.id.rl_All).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						setCarType("全部");
						carTypePopupWindow.dismiss();
						carTypePopupWindow = null;
					}
				});

		final ListView lv_content = (ListView) popupWindow_view
				.findViewById(R.id.lv_content);
		final ArrayList<GoodMan> persons = new ArrayList<GoodMan>();
		lv_content.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes persons directly because no header is added to this list.
				String brandName = persons.get(arg2).getName();
				ToastUtil.showMessage(CxListActivity.this, brandName);
				// creatCarSeries must come first: building the series popup is what assigns
				// tv_CarSeriesTitle.
				creatCarSeries();
				tv_CarSeriesTitle.setText(brandName);
			}
		});
		fillAndSortData(persons);
		MyAdapter adapter = new MyAdapter(persons, this);
		lv_content.setAdapter(adapter);

		FancyIndexer mFancyIndexer = (FancyIndexer) popupWindow_view
				.findViewById(R.id.bar);
		mFancyIndexer
				.setOnTouchLetterChangedListener(new OnTouchLetterChangedListener() {

					public void onTouchLetterChanged(String letter) {
						System.out.println("letter: " + letter);
						// Linear scan for the first name whose pinyin starts with the touched
						// letter. If nothing matches, the list does not move.
						for (int i = 0; i < persons.size(); i++) {
							GoodMan goodMan = persons.get(i);
							String s = new StringBuilder().append(
									goodMan.getPinyin().charAt(0)).toString();
							if (TextUtils.equals(s, letter)) {
								lv_content.setSelection(i);
								break;
							}
						}
					}
				});

		ColorDrawable dw = new ColorDrawable(0xB3B3B3);
		carTypePopupWindow.setBackgroundDrawable(dw);
		// Dims the activity window to half opacity while this popup is open. The dismiss listener
		// below restores full opacity.
		LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		carTypePopupWindow.setFocusable(true);

		carTypePopupWindow.setAnimationStyle(R.style.AnimationFade);

		carTypePopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
				// Clearing the field on every dismiss, including outside touches, makes the next
				// header tap build a fresh popup.
				carTypePopupWindow = null;
			}
		});
	}

	PopupWindow carSeriesPopupWindow;
	/**
	 * Assigned only when the series popup is built. It holds the chosen brand name, which the
	 * series popup's rl_All writes to the header.
	 */
	TextView tv_CarSeriesTitle;

	JSONArray carSeriesJsonData = new JSONArray();
	CarSeriesAdapter mCarSeriesAdapter;

	/**
	 * After 300 ms, replaces carSeriesJsonData with ten series built here and rebinds
	 * mCarSeriesAdapter. The series item click reads names from the same field, so list and data
	 * stay in step.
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
						temp.put("carSeriesName", "奥迪" + i + "系列");
						temp.put(
								"carSeriesUrl",
								"http://cdn.shop.example/@/server_anime/goodsicons/goods01.jpg");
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

	JSONArray carModeJsonData = new JSONArray();
	JSONArray jsonBrandData = new JSONArray();
	JSONArray jsonCategoryData = new JSONArray();

	BrandAdapter mBrandListAdapter;
	CarModeAdapter mCarModeAdapter;
	CategoryListAdapter mCategoryListAdapter;

	/**
	 * Assigned only when the model popup is built. It holds the chosen series name, which the
	 * model popup's rl_All writes to the header.
	 */
	TextView tv_CarModeTitle;

	/**
	 * After 300 ms, replaces carModeJsonData with ten models built here and rebinds
	 * mCarModeAdapter, which must already be assigned when the Runnable runs.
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
						temp.put("carModeName", "奥迪1系列200" + i + "款4.5L AT");
						temp.put(
								"carModeUrl",
								"http://cdn.shop.example/@/server_anime/goodsicons/goods01.jpg");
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

	PopupWindow carModePopupWindow;

	/**
	 * Builds the second car popup. Its rl_All writes the series title to the header and closes
	 * this popup and the car-type popup. Unlike the car-type popup, it leaves the window alpha as
	 * it is.
	 */
	protected void initSeriesPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.filter_car_series_menu_fragment, null, false);
		carSeriesPopupWindow = new PopupWindow(
				popupWindow_view,
				menuSize,
				LayoutParams.MATCH_PARENT, true);

		popupWindow_view.findViewById(R.id.tv_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						carSeriesPopupWindow.dismiss();
						carSeriesPopupWindow = null;
					}
				});

		popupWindow_view.findViewById(R.id.rl_All).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						setCarType(tv_CarSeriesTitle.getText().toString());
						carSeriesPopupWindow.dismiss();
						carSeriesPopupWindow = null;
						carTypePopupWindow.dismiss();
						carTypePopupWindow = null;
					}
				});

		tv_CarSeriesTitle = (TextView) popupWindow_view
				.findViewById(R.id.tv_title);

		PullToRefreshListView mCarSeriesListView = (PullToRefreshListView) popupWindow_view
				.findViewById(R.id.listView1);
		mCarSeriesListView.setMode(Mode.DISABLED);

		ListView lv = mCarSeriesListView.getRefreshableView();
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// Example: a click at position 1 reads carSeriesJsonData index 0.
					String seriesName = carSeriesJsonData
							.getJSONObject(arg2 - 1).optString("carSeriesName");
					ToastUtil.showMessage(CxListActivity.this, seriesName);
					// creatCarMode runs before setText because building the model popup is what
					// assigns tv_CarModeTitle.
					creatCarMode();
					tv_CarModeTitle.setText(seriesName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The adapter starts empty and is filled by getCarSeriesData. That call comes after the
		// assignment because its Runnable uses mCarSeriesAdapter.
		mCarSeriesAdapter = new CarSeriesAdapter(this, new JSONArray(), handler);
		lv.setAdapter(mCarSeriesAdapter);
		getCarSeriesData();

		ColorDrawable dw = new ColorDrawable(0xffffffff);
		carSeriesPopupWindow.setBackgroundDrawable(dw);
		carSeriesPopupWindow.setFocusable(true);

		carSeriesPopupWindow.setAnimationStyle(R.style.AnimationFade);

		carSeriesPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				carSeriesPopupWindow = null;
			}
		});

	}

	/**
	 * Builds the third car popup. Choosing a model, or rl_All, writes to the header and closes all
	 * three car popups.
	 */
	protected void initCarModePopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.filter_car_mode_menu_fragment, null, false);
		carModePopupWindow = new PopupWindow(
				popupWindow_view,
				menuSize,
				LayoutParams.MATCH_PARENT, true);

		popupWindow_view.findViewById(R.id.tv_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						carModePopupWindow.dismiss();
						carModePopupWindow = null;
					}
				});

		popupWindow_view.findViewById(R.id.rl_All).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						setCarType(tv_CarModeTitle.getText().toString());
						carModePopupWindow.dismiss();
						carModePopupWindow = null;
						carTypePopupWindow.dismiss();
						carTypePopupWindow = null;
						carSeriesPopupWindow.dismiss();
						carSeriesPopupWindow = null;
					}
				});

		tv_CarModeTitle = (TextView) popupWindow_view
				.findViewById(R.id.tv_title);

		PullToRefreshListView mCarModeListView = (PullToRefreshListView) popupWindow_view
				.findViewById(R.id.listView1);
		mCarModeListView.setMode(Mode.DISABLED);

		ListView lv = mCarModeListView.getRefreshableView();
		mCarModeAdapter = new CarModeAdapter(this, new JSONArray(), handler);
		lv.setAdapter(mCarModeAdapter);
		getCarModeData();
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					String modeName = carModeJsonData.getJSONObject(arg2 - 1)
							.optString("carModeName");
					ToastUtil.showMessage(CxListActivity.this, modeName);
					setCarType(modeName);
					// isShowing checks skip popups that are no longer on screen. Each closed one
					// is then cleared so the next header tap builds the chain again.
					if (carModePopupWindow.isShowing()) {
						carModePopupWindow.dismiss();
						carModePopupWindow = null;
					}
					if (carSeriesPopupWindow.isShowing()) {
						carSeriesPopupWindow.dismiss();
						carSeriesPopupWindow = null;
					}
					if (carTypePopupWindow.isShowing()) {
						carTypePopupWindow.dismiss();
						carTypePopupWindow = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		ColorDrawable dw = new ColorDrawable(0xffffffff);
		carModePopupWindow.setBackgroundDrawable(dw);
		carModePopupWindow.setFocusable(true);

		carModePopupWindow.setAnimationStyle(R.style.AnimationFade);

		carModePopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				carModePopupWindow = null;
			}
		});
	}

	/**
	 * 检查是手机是否含有虚拟按键或者设置中显示虚拟按键
	 */
	@SuppressLint("NewApi")
	private boolean hasSoftKeys(WindowManager windowManager) {
		// Compares the full display size from getRealMetrics with the size reported by getMetrics.
		// Any shortfall in width or height counts as on-screen keys; for example, a real height of
		// 1920 against 1794 gives true.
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

	PopupWindow goodsBrandPopupWindow;

	/**
	 * Builds the popup when absent, then shows it at the right edge, pushed down by the status bar
	 * height taken from the top of the window's visible frame. Without soft keys, the height is
	 * set to the decor view's measured height minus that offset, e.g. 1920 − 72 = 1848. With soft
	 * keys, the MATCH_PARENT height from construction is kept.
	 */
	private void getGoodsBrandPopupWindow() {
		if (goodsBrandPopupWindow == null) {
			initGoodsBrandPopuptWindow();
		}
		View parent = this.getWindow().getDecorView();
		Rect outRect = new Rect();
		parent.getWindowVisibleDisplayFrame(outRect);
		int statusBarHeight = outRect.top;
		WindowManager mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (!hasSoftKeys(mWm)) {
			goodsBrandPopupWindow
					.setHeight(parent.getMeasuredHeight() - statusBarHeight);
			goodsBrandPopupWindow.showAtLocation(parent, Gravity.RIGHT, 0,
					statusBarHeight);
		} else {
			goodsBrandPopupWindow.showAtLocation(parent, Gravity.RIGHT, 0,
					statusBarHeight);
		}
	}

	PopupWindow goodsCategoryPopupWindow;

	/**
	 * Same build, sizing and placement steps as the brand popup, applied to the category popup.
	 */
	private void getGoodsCategoryPopupWindow() {
		if (goodsCategoryPopupWindow == null) {
			initGoodsCategoryPopuptWindow();
		}
		View parent = this.getWindow().getDecorView();
		Rect outRect = new Rect();
		parent.getWindowVisibleDisplayFrame(outRect);
		int statusBarHeight = outRect.top;
		WindowManager mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (!hasSoftKeys(mWm)) {
			goodsCategoryPopupWindow
					.setHeight(parent.getMeasuredHeight() - statusBarHeight);
			goodsCategoryPopupWindow.showAtLocation(parent, Gravity.RIGHT, 0,
					statusBarHeight);
		} else {
			goodsCategoryPopupWindow.showAtLocation(parent, Gravity.RIGHT, 0,
					statusBarHeight);
		}
	}

	/**
	 * who 1 wires the brand popup layout and who 2 the category layout; any other value does
	 * nothing. Both turn pulling off, route tv_cancel to onClick, and make rl_All reset the
	 * matching header text.
	 */
	private void initUI(View layout, final int who) {

		if (who == 1) {
			PullToRefreshListView mPullRefreshListView = (PullToRefreshListView) layout
					.findViewById(R.id.listView1);
			mPullRefreshListView.setMode(Mode.DISABLED);
			layout.findViewById(R.id.rl_All).setOnClickListener(this);
			ListView lv = mPullRefreshListView.getRefreshableView();
			layout.findViewById(R.id.tv_cancel).setOnClickListener(this);
			// A view keeps a single click listener, so this one replaces the listener set on
			// rl_All just above and is the one that runs.
			layout.findViewById(R.id.rl_All).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							tv_List_Goods_Brand.setText("全部");
							goodsBrandPopupWindow.dismiss();
							goodsBrandPopupWindow = null;
						}
					});

			// jsonBrandData is reassigned by getBrandData and passed in through setData, so this
			// adapter and the click handler below read the same array.
			mBrandListAdapter = new BrandAdapter(this, jsonBrandData, handler);
			lv.setAdapter(mBrandListAdapter);
			getBrandData();
			lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					try {
						// Example: a click at position 1 reads jsonBrandData index 0, key
						// titleName.
						tv_List_Goods_Brand.setText(jsonBrandData
								.getJSONObject(arg2 - 1)
								.optString("titleName"));
						goodsBrandPopupWindow.dismiss();
						goodsBrandPopupWindow = null;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else if (who == 2) {
			PullToRefreshListView mPullRefreshListView = (PullToRefreshListView) layout
					.findViewById(R.id.listView1);
			mPullRefreshListView.setMode(Mode.DISABLED);
			layout.findViewById(R.id.rl_All).setOnClickListener(this);
			ListView lv = mPullRefreshListView.getRefreshableView();
			layout.findViewById(R.id.tv_cancel).setOnClickListener(this);
			layout.findViewById(R.id.rl_All).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							tv_List_Goods_Type.setText("全部");
							goodsCategoryPopupWindow.dismiss();
							goodsCategoryPopupWindow = null;
						}
					});

			// No item listener is set on this list. The adapter receives the shared handler, whose
			// what 2 case closes this popup with a category name.
			mCategoryListAdapter = new CategoryListAdapter(this,
					jsonCategoryData, handler);
			lv.setAdapter(mCategoryListAdapter);
			getCategoryData();
		}

	}

	/**
	 * After 300 ms, fills a new jsonBrandData with five entries carrying titleUrl and titleName,
	 * the keys the item click reads, and rebinds mBrandListAdapter.
	 */
	private void getBrandData() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {

					int len = 5;
					jsonBrandData = new JSONArray();
					for (int i = 0; i < len; i++) {
						JSONObject temp = new JSONObject();
						temp.put(
								"titleUrl",
								"http://cdn.shop.example/@/server_anime/goodsicons/goods01.jpg");
						temp.put("titleName", "箭牌");
						jsonBrandData.put(temp);
					}
					mBrandListAdapter.setData(jsonBrandData);
					mBrandListAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 300);
	}

	/**
	 * Read by getCategoryData's outer loop, so it must hold at least that loop's 4 entries.
	 */
	String[] CategoryNames = { "滤清器", "刹车片", "雨刮片", "喇叭" };

	/**
	 * Builds four categories, each with a subCategory array of six objects that each hold a name,
	 * then rebinds mCategoryListAdapter. Example: index 2 gets titleName CategoryNames[2] and six
	 * subCategory entries.
	 */
	private void getCategoryData() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {

					int len = 4;
					int jlen = 6;
					jsonCategoryData = new JSONArray();
					for (int i = 0; i < len; i++) {
						JSONObject temp = new JSONObject();
						temp.put(
								"titleUrl",
								"http://cdn.shop.example/@/server_anime/goodsicons/goods01.jpg");
						temp.put("titleName", CategoryNames[i]);

						JSONArray tmpJsonArray = new JSONArray();
						for (int j = 0; j < jlen; j++) {
							JSONObject temp2 = new JSONObject();
							temp2.put("name", "空气滤清器");
							tmpJsonArray.put(temp2);
						}
						temp.put("subCategory", tmpJsonArray);

						jsonCategoryData.put(temp);
					}
					mCategoryListAdapter.setData(jsonCategoryData);
					mCategoryListAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 300);
	}

	/**
	 * Construction dims the activity window to half opacity, and the dismiss listener restores it
	 * and clears the field, so the dimming lasts exactly as long as the popup is open.
	 */
	protected void initGoodsBrandPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.filter_brand_menu_fragment, null, false);
		goodsBrandPopupWindow = new PopupWindow(
				popupWindow_view,
				menuSize,
				LayoutParams.MATCH_PARENT, true);
		initUI(popupWindow_view, 1);
		ColorDrawable dw = new ColorDrawable(0xB3B3B3);
		goodsBrandPopupWindow.setBackgroundDrawable(dw);
		LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		goodsBrandPopupWindow.setFocusable(true);

		goodsBrandPopupWindow.setAnimationStyle(R.style.AnimationFade);

		goodsBrandPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
				goodsBrandPopupWindow = null;
			}
		});
	}

	/**
	 * Same lifecycle as the brand popup: the window is dimmed on build, and on dismiss it is
	 * restored and the field is cleared.
	 */
	protected void initGoodsCategoryPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.filter_category_menu_fragment, null, false);
		goodsCategoryPopupWindow = new PopupWindow(
				popupWindow_view,
				menuSize,
				LayoutParams.MATCH_PARENT, true);
		initUI(popupWindow_view, 2);
		ColorDrawable dw = new ColorDrawable(0xB3B3B3);
		goodsCategoryPopupWindow.setBackgroundDrawable(dw);
		LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		goodsCategoryPopupWindow.setFocusable(true);

		goodsCategoryPopupWindow.setAnimationStyle(R.style.AnimationFade);

		goodsCategoryPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
				goodsCategoryPopupWindow = null;
			}
		});
	}

	/**
	 * Same build, sizing and placement steps as the brand popup, applied to the first car popup.
	 */
	private void getCarTypePopupWindow() {
		if (carTypePopupWindow == null) {
			initCarTypePopuptWindow();
		}
		View parent = this.getWindow().getDecorView();
		Rect outRect = new Rect();
		parent.getWindowVisibleDisplayFrame(outRect);
		int statusBarHeight = outRect.top;
		WindowManager mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (!hasSoftKeys(mWm)) {
			carTypePopupWindow
					.setHeight(parent.getMeasuredHeight() - statusBarHeight);
			carTypePopupWindow.showAtLocation(parent, Gravity.RIGHT, 0,
					statusBarHeight);
		} else {
			carTypePopupWindow.showAtLocation(parent, Gravity.RIGHT, 0,
					statusBarHeight);
		}
	}

	/**
	 * Shows the series popup above the car-type popup. The dimming set by the car-type popup stays
	 * in place because this popup does not touch the window alpha.
	 */
	private void getCarSeriesPopupWindow() {
		if (carSeriesPopupWindow == null) {
			initSeriesPopuptWindow();
		}
		View parent = this.getWindow().getDecorView();
		Rect outRect = new Rect();
		parent.getWindowVisibleDisplayFrame(outRect);
		int statusBarHeight = outRect.top;
		WindowManager mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (!hasSoftKeys(mWm)) {
			carSeriesPopupWindow
					.setHeight(parent.getMeasuredHeight() - statusBarHeight);
			carSeriesPopupWindow.showAtLocation(parent, Gravity.RIGHT, 0,
					statusBarHeight);
		} else {
			carSeriesPopupWindow.showAtLocation(parent, Gravity.RIGHT, 0,
					statusBarHeight);
		}
	}

	/**
	 * Shows the model popup, the last of the three car levels, with the same placement steps as
	 * the others.
	 */
	private void getCarModePopupWindow() {
		if (carModePopupWindow == null) {
			initCarModePopuptWindow();
		}
		View parent = this.getWindow().getDecorView();
		Rect outRect = new Rect();
		parent.getWindowVisibleDisplayFrame(outRect);
		int statusBarHeight = outRect.top;
		WindowManager mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (!hasSoftKeys(mWm)) {
			carModePopupWindow
					.setHeight(parent.getMeasuredHeight() - statusBarHeight);
			carModePopupWindow.showAtLocation(parent, Gravity.RIGHT, 0,
					statusBarHeight);
		} else {
			carModePopupWindow.showAtLocation(parent, Gravity.RIGHT, 0,
					statusBarHeight);
		}
	}

	/**
	 * Shows the series popup, building it first if needed.
	 */
	public void creatCarSeries() {
		getCarSeriesPopupWindow();
	}

	/**
	 * Shows the model popup, building it first if needed.
	 */
	public void creatCarMode() {
		getCarModePopupWindow();
	}

	/**
	 * Popup width in pixels. It stays 0 until onResume computes it.
	 */
	int menuSize = 0;

	@Override
	protected void onResume() {
		super.onResume();
		if (menuSize == 0) {
			int screenWidth = ScreenUtils
					.getScreenWidth(this);
			// The division happens first: a 1080-pixel screen gives 1080 / 7 = 154, times 6 = 924,
			// slightly under six sevenths. The value is computed once, so later resumes keep it.
			menuSize = screenWidth / 7 * 6;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
