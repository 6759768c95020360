/*
 * Shows a pageable goods catalogue that the user can switch between a list and a grid, with a
 * floating overlay header that appears while scrolling back up. Goods arrive in batches of ten,
 * built on the main handler after a 300 ms delay. Each batch is merged into goodsJsonArray, which
 * feeds whichever adapter is active. updateHeadCartNumMode picks which of three header copies
 * (list, overlay, grid) receives the search text, filter labels and cart badge. Category and brand
 * filters open fragments inside an end-side MenuDrawer, while the car filter chains three popups
 * (type, series, mode) that finish in setCarType. Adding to the cart saves InCart rows and
 * broadcasts a refresh.
 */
package com.callatec.arrow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.handmark.pulltorefresh.library.HeaderGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView_AddHead;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callatec.arrow.adapter.CarModeAdapter;
import com.callatec.arrow.adapter.CarSeriesAdapter;
import com.callatec.arrow.bean.InCart;
import com.callatec.arrow.fancylistindexer.Cheeses;
import com.callatec.arrow.fancylistindexer.FancyIndexer;
import com.callatec.arrow.fancylistindexer.GoodMan;
import com.callatec.arrow.fancylistindexer.MyAdapter;
import com.callatec.arrow.fragment.FilterBrandMenuFragment;
import com.callatec.arrow.fragment.FilterCategoryMenuFragment;
import com.callatec.arrow.utils.DBUtils;
import com.callatec.arrow.utils.JSONUtil;
import com.callatec.arrow.utils.NumberUtils;
import com.callatec.arrow.utils.ScreenUtils;
import com.callatec.arrow.utils.ToastUtil;
import com.callatec.arrow.utils.ToastUtils;
import com.callatec.arrow.utils.UILUtils;

import java.util.ArrayList;
import java.util.Collections;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.MenuDrawer.Type;
import net.simonvt.menudrawer.Position;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every header, overlay and popup control it wires, dispatching on
 * view id in onClick. Because the list header, grid header and activity layout reuse the same ids,
 * one case serves all three copies of a control.
 */
public class GoodsListActivity extends FragmentActivity implements OnClickListener {
	private ImageView mImgMenu, mImgOverlay, mImgMenuList, mImgMenuGrid;
	public PullToRefreshListView mPullRefreshListView;
	private View mOverlayHeader;
	private PullToRefreshGridView_AddHead mGridView;
	private GoodsListAdapter mListAdapter;
	private GoodsGridAdapter mGridAdapter;
	private ProgressBar mProgressBar;
	TextView tv_incart, tv_headIncart, tv_GrIncart;
	TextView tv_index_center;
	TextView tv_listSearch, tv_headSearch, tv_gridSearch;
	TextView tv_List_Goods_Type, tv_List_Goods_Brand, tv_List_Goods_Car;
	TextView tv_Head_Goods_Type, tv_Head_Goods_Brand, tv_Head_Goods_Car;
	TextView tv_Grid_Goods_Type, tv_Grid_Goods_Brand, tv_Grid_Goods_Car;
	/**
	 * First visible adapter position seen in the last onScroll call. Comparing against it tells
	 * whether the user is scrolling up or down.
	 */
	private int mLastFirstPosition;
	/**
	 * Selects which header copy the update methods write to: 1 is the list header, 2 is the
	 * overlay header, 3 is the grid header. Every updateX method checks it, so only one copy is
	 * refreshed per call.
	 */
	int updateHeadCartNumMode = 1;
	private boolean isGrid = false;
	/**
	 * End-side overlay drawer that hosts the category and brand filter fragments in
	 * R.id.menu_container.
	 */
	private MenuDrawer mDrawer;
	/**
	 * All goods loaded so far, across every page. Both adapters are pointed at this array, and
	 * item clicks index into it.
	 */
	JSONArray goodsJsonArray = new JSONArray();
	String searchText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initMenu installs the content layout through the drawer, so the later
		// findViewById calls would find nothing without it. initView must also run before
		// setOnListener, which uses mOverlayHeader and mImgOverlay.
		super.onCreate(savedInstanceState);
		initMenu();
		initView();
		setOnListener();
		initListView();
		initGridView();
		mProgressBar.setVisibility(View.GONE);

	}

	private void initSearchText() {
		// Reads the "text" extra, which is null when the intent lacks it, and writes it only to
		// the header copy chosen by updateHeadCartNumMode. Called from updateUiData on each
		// resume.
		searchText = getIntent().getStringExtra("text");
		if (updateHeadCartNumMode == 1) {
			tv_listSearch.setText(searchText);
		} else if (updateHeadCartNumMode == 2) {
			tv_headSearch.setText(searchText);
		} else if (updateHeadCartNumMode == 3) {
			tv_gridSearch.setText(searchText);
		}
	}

	private void initMenu() {
		// Attaching the drawer first makes it own the content view, and activity_goods_list is
		// then placed inside it rather than set directly on the activity.
		mDrawer = MenuDrawer.attach(this, Type.OVERLAY, Position.END);

		mDrawer.setMenuView(R.layout.menudrawer);
		mDrawer.setContentView(R.layout.activity_goods_list);
		mDrawer.setDropShadowEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// menuSize stays 0 until the first resume, so the width is computed once. Its value also
		// sizes all three car popups.
		if (menuSize == 0) {
			int screenWidth = ScreenUtils.getScreenWidth(this);
			// Integer division runs before the multiply. For example, a width of 1080 gives 1080 /
			// 7 = 154, then 154 * 6 = 924 pixels, slightly under six sevenths.
			menuSize = screenWidth / 7 * 6;
			mDrawer.setMenuSize(menuSize);
		}
		updateUiData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed because initSearchText later reads getIntent() during onResume.
		// Without it, the old search text would overwrite the new one.
		setIntent(intent);
		searchText = intent.getStringExtra("text");
		if (updateHeadCartNumMode == 1) {
			tv_listSearch.setText(searchText);
		} else if (updateHeadCartNumMode == 2) {
			tv_headSearch.setText(searchText);
		} else if (updateHeadCartNumMode == 3) {
			tv_gridSearch.setText(searchText);
		}
	}

	private void initGridView() {
		mGridView = (PullToRefreshGridView_AddHead) findViewById(R.id.gridView1);
		View head = getLayoutInflater().inflate(R.layout.head_goods_list, null);
		// The grid gets its own inflated head_goods_list, so its controls are separate view
		// instances from the list header even though they share ids. The false argument keeps the
		// header from being selectable.
		mGridView.getRefreshableView().addHeaderView(head, null, false);
		mGridAdapter = new GoodsGridAdapter();
		mGridView.setAdapter(mGridAdapter);
		tv_gridSearch = (TextView) head.findViewById(R.id.tv_Search);
		tv_gridSearch.setOnClickListener(this);
		mImgMenuGrid = (ImageView) head.findViewById(R.id.img_mode_menu);
		mImgMenuGrid.setOnClickListener(this);
		tv_GrIncart = (TextView) head.findViewById(R.id.tv_incart);
		tv_GrIncart.setOnClickListener(this);
		tv_Grid_Goods_Type = (TextView) head.findViewById(R.id.tv_Goods_Type);
		tv_Grid_Goods_Brand = (TextView) head.findViewById(R.id.tv_Goods_Brand);
		tv_Grid_Goods_Car = (TextView) head.findViewById(R.id.tv_Car_Type);

		head.findViewById(R.id.btn_Goods_Type).setOnClickListener(this);
		head.findViewById(R.id.img_cart_menu).setOnClickListener(this);
		head.findViewById(R.id.btn_Car_Type).setOnClickListener(this);
		head.findViewById(R.id.btn_Goods_Brand).setOnClickListener(this);
		head.findViewById(R.id.layout_category_search_bar).setOnClickListener(this);
		head.findViewById(R.id.img_back).setOnClickListener(this);

		// Only pulling up at the end is enabled, so the down-refresh callback below is never
		// driven and is left empty.
		mGridView.setMode(Mode.PULL_FROM_END);
		mGridView.setOnRefreshListener(new OnRefreshListener2<HeaderGridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
				// page counts batches already requested, with the initial load counting as 1. From
				// page 10, a pull makes it 11, which exceeds totalPage, so a last-page toast is
				// shown and page goes back to 10. Further pulls repeat this without loading.
				page++;
				if (page <= totalPage) {
					getProductList();
				} else {
					ToastUtil.showMessage(getApplicationContext(), "已经是最后一页数据");
					page = totalPage;
					refreshingComplete();
				}
			}
		});
		mGridView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Scrolling back up, where the first visible position drops (for example from 5 to
				// 4), shows the overlay header and switches updates to it, then refreshes its
				// labels and badge. Scrolling down hides it. An unchanged position leaves it as it
				// is.
				if (firstVisibleItem < mLastFirstPosition) {
					mOverlayHeader.setVisibility(View.VISIBLE);
					updateHeadCartNumMode = 2;
					updateUiData();
				} else if (firstVisibleItem > mLastFirstPosition) {
					mOverlayHeader.setVisibility(View.INVISIBLE);
				}
				mLastFirstPosition = firstVisibleItem;
				// The back-to-top image shows whenever the first visible position is past 0.
				// Clicking it resets both views to position 0.
				if (firstVisibleItem > 0) {
					mImgOverlay.setVisibility(View.VISIBLE);
				} else {
					mImgOverlay.setVisibility(View.INVISIBLE);
				}
			}
		});
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Subtracting 2 maps adapter positions to goodsJsonArray indices, so the first
					// goods row at position 2 reads index 0. The head view added above is one of
					// the leading rows. If the index is out of range, getJSONObject throws and the
					// click is only logged.
					JSONObject tmp = goodsJsonArray.getJSONObject(position - 2);
					gotoDetail(tmp.optString("GoodsId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The list is the starting mode (isGrid is false), so the grid stays hidden until
		// changeGrid swaps them.
		mGridView.setVisibility(View.INVISIBLE);
	}

	private void setOnListener() {
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.btn_Goods_Type).setOnClickListener(this);
		findViewById(R.id.btn_Car_Type).setOnClickListener(this);
		findViewById(R.id.btn_Goods_Brand).setOnClickListener(this);
		findViewById(R.id.layout_category_search_bar).setOnClickListener(this);
		mOverlayHeader.setOnClickListener(this);
		mImgOverlay.setOnClickListener(this);
		mImgMenu.setOnClickListener(this);
	}

	private void initView() {
		// These lookups run before the list and grid headers are inflated and added, so the shared
		// ids resolve within the activity layout. tv_headSearch and the tv_Head_ fields are the
		// overlay copies used in mode 2.
		mOverlayHeader = findViewById(R.id.overlayHeader);
		mImgOverlay = (ImageView) findViewById(R.id.img_overlay);
		tv_headIncart = (TextView) mOverlayHeader.findViewById(R.id.tv_incart);
		tv_headIncart.setOnClickListener(this);
		mImgMenu = (ImageView) findViewById(R.id.img_mode_menu);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);

		tv_headSearch = (TextView) findViewById(R.id.tv_Search);
		tv_headSearch.setOnClickListener(this);
		tv_Head_Goods_Brand = (TextView) findViewById(R.id.tv_Goods_Brand);
		tv_Head_Goods_Type = (TextView) findViewById(R.id.tv_Goods_Type);
		tv_Head_Goods_Car = (TextView) findViewById(R.id.tv_Car_Type);

	}

	/**
	 * Current batch number, shared by the list and grid pull-up handlers, so switching views does
	 * not restart paging.
	 */
	int page = 1;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Fixed upper bound checked by both pull-up handlers. Nothing in this class changes it.
	 */
	int totalPage = 10;

	private void getProductList() {
		// Builds ten records locally after 300 ms on the main-thread handler, then hands them to
		// setListData. Even indices get the short name and odd ones the long name, which exercises
		// both row heights. Price equals the index and each id is "12333" followed by the index,
		// so ids repeat across batches.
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
							temp.put("GoodsName", "箭牌空气滤清器 丰田德索PASEO STARLET 新款五菱子弹头箭牌空气滤清器 丰田德索PASEO STARLET 新款五菱子弹头");
						}
						// Stored as a double, so optString later yields the decimal text form that
						// Double.valueOf in the add-to-cart handler parses back.
						temp.put("GoodsPrice", (double) i);
						temp.put("GoodsIcon", "http://images.shop.example/product/big/20160413112908_01_895218fe-3fe8-4ccc-aacd-d9daf105927f.JPG");
						temp.put("GoodsType", i + "");
						temp.put("GoodsId", "12333" + i);
						temp.put("IsFavor", "0");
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
	 * Stops the refresh indicator, then updates only the adapter for the visible mode. The hidden
	 * adapter is given the merged array when changeGrid switches to it.
	 */
	synchronized public void setListData(JSONArray array) {
		refreshingComplete();
		// The running array is replaced by whatever JSONUtil.hebingJSONArray returns for the old
		// and new arrays, and the active adapter is re-pointed at that result.
		goodsJsonArray = JSONUtil.hebingJSONArray(goodsJsonArray, array);
		if (isGrid) {
			mGridAdapter.setData(goodsJsonArray);
			mGridAdapter.notifyDataSetChanged();
		} else {
			mListAdapter.setData(goodsJsonArray);
			mListAdapter.notifyDataSetChanged();
		}
	}

	public void showRefreshing() {
		mPullRefreshListView.setRefreshing();
	}

	public void refreshingComplete() {
		// Posted instead of called directly, so onRefreshComplete runs in a later handler message,
		// after the pull-to-refresh callback that triggered it has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isGrid) {
					mGridView.onRefreshComplete();
				} else {
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * List rows show a goods entry, a quantity stepper and an add-to-cart button. Each goods'
	 * quantity is kept in nums under its position, so a recycled row shows its own goods' count.
	 */
	class GoodsListAdapter extends BaseAdapter {
		Handler mhandler;
		JSONArray mGoodsJson;
		/**
		 * Keyed by adapter position, with a missing key read as 1. A row that was never touched
		 * therefore shows 1, and the reduce button starts disabled.
		 */
		SparseIntArray nums = new SparseIntArray();

		public GoodsListAdapter(JSONArray goodsJson, Handler handler) {
			mhandler = handler;
			mGoodsJson = goodsJson;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View inflate;
			final ViewHolder holder;
			// Standard view recycling: inflate once and cache child views in a ViewHolder tag. A
			// recycled row keeps its old listeners until they are replaced below for the new
			// position.
			if (convertView == null) {
				inflate = getLayoutInflater().inflate(R.layout.item_goods_list_list, null);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) inflate.findViewById(R.id.img_icon);
				holder.btnReduce = (Button) inflate.findViewById(R.id.btn_cart_reduce);
				holder.btnAdd = (Button) inflate.findViewById(R.id.btn_cart_add);
				holder.btnNumEdit = (Button) inflate.findViewById(R.id.btn_cart_num_edit);
				holder.btnAddCart = (Button) inflate.findViewById(R.id.btn_cart_add2);
				holder.tvTitle = (TextView) inflate.findViewById(R.id.tv_title);
				holder.tvPrice = (TextView) inflate.findViewById(R.id.tv_price);
				holder.tv_Cx = (TextView) inflate.findViewById(R.id.tv_Cx);

				inflate.setTag(holder);
			} else {
				inflate = convertView;
				holder = (ViewHolder) inflate.getTag();
			}
			try {
				final JSONObject goodsInfo = mGoodsJson.getJSONObject(position);
				holder.tvTitle.setText(goodsInfo.optString("GoodsName"));
				holder.tvPrice.setText(NumberUtils.formatPrice(goodsInfo.optDouble("GoodsPrice")));

				// Restores this position's stored count, because a recycled button would otherwise
				// still show the text from the previous goods.
				int num = nums.get(position, 1);
				holder.btnNumEdit.setText(num + "");
				if (num > 1) {
					holder.btnReduce.setEnabled(true);
				} else {
					holder.btnReduce.setEnabled(false);
				}
				// Listeners are reattached on every bind, so each closes over the current position
				// and holder, and an old row's position is never reused.
				holder.btnReduce.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The count is read back from the button text rather than from nums,
						// because the text always holds the latest value for this row. Reaching 1
						// disables the button, so the count never drops below 1 through the UI.
						int num = getNum(holder.btnNumEdit);
						num--;
						holder.btnNumEdit.setText(num + "");
						nums.put(position, num);
						if (num == 1) {
							holder.btnReduce.setEnabled(false);
						}
					}
				});
				holder.btnAdd.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Any increment makes the count at least 2, so the reduce button can be
						// enabled unconditionally. No upper limit is enforced.
						holder.btnReduce.setEnabled(true);
						int num = getNum(holder.btnNumEdit);
						num++;
						holder.btnNumEdit.setText(num + "");
						nums.put(position, num);
					}
				});
				// Captures goodsInfo for this bind, so the cart record reflects the goods
				// currently shown in the row along with the stepper's count.
				holder.btnAddCart.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String goodsId = goodsInfo.optString("GoodsId");
						String goodsIcon = goodsInfo.optString("GoodsIcon");
						String goodsName = goodsInfo.optString("GoodsName");
						String goodsType = goodsInfo.optString("GoodsType");
						String goodsPrice = goodsInfo.optString("GoodsPrice");
						String isFavor = goodsInfo.optString("IsFavor");
						int num = getNum(holder.btnNumEdit);
						// Price and favourite flag are parsed from their string forms, so a
						// non-numeric value throws a NumberFormatException here. The same num is
						// also passed separately to add2Cart, which uses it when merging into an
						// existing row.
						InCart mInCart = new InCart(goodsId, goodsName, goodsIcon, goodsType, Double.valueOf(goodsPrice), Integer
								.valueOf(isFavor), num);

						add2Cart(mInCart, num);
					}
				});
				// The image is loaded through UILUtils on every bind, so a recycled ImageView is
				// pointed at this row's icon URL.
				UILUtils.displayImage(GoodsListActivity.this, goodsInfo.optString("GoodsIcon"), holder.imgIcon);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return inflate;
		}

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

	/**
	 * Shared by both adapters. The grid fills only the icon, title and price fields, while the
	 * list also fills the stepper and cart buttons.
	 */
	class ViewHolder {
		ImageView imgIcon;
		ImageView imgVip;
		TextView tvTitle;
		TextView tv_Cx;
		TextView tvPrice;
		TextView tvPercent;
		Button btnReduce;
		Button btnNumEdit;
		Button btnAdd;
		Button btnAddCart;
		Boolean flag = false;
	}

	/**
	 * Passes only the goods id under "goodsinfo_to_detail" plus an empty "goods_cx" extra to
	 * DetailActivity.
	 */
	private void gotoDetail(String info) {
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("goodsinfo_to_detail", info);
		intent.putExtra("goods_cx", "");
		startActivity(intent);
	}

	/**
	 * Trims the button text before parsing. Integer.valueOf throws a NumberFormatException if the
	 * text is not a whole number.
	 */
	private int getNum(TextView tvNum) {
		String num = tvNum.getText().toString().trim();
		return Integer.valueOf(num);
	}

	/**
	 * If the cart already has a row with the same goodsId, num is added to its stored count;
	 * otherwise the new record is saved with num as its count. Afterwards the badge is refreshed,
	 * and a "broadcast_filter" broadcast with "refresh_incart" tells receivers the cart changed.
	 */
	private void add2Cart(InCart mInCart, int num) {
		InCart inCart = new Select().from(InCart.class).where("goodsId=?", mInCart.getGoodsId()).executeSingle();
		if (inCart != null) {
			inCart.setNum(inCart.getNum() + num);
			inCart.save();
		} else {
			mInCart.save();
		}

		updateInCartNum();
		ToastUtils.showToast(this, "已添加至购物车");
		Intent intent = new Intent();
		intent.setAction("broadcast_filter");
		intent.putExtra("broadcast_intent", "refresh_incart");
		sendBroadcast(intent);
	}

	/**
	 * Shows the total from DBUtils on the header copy chosen by the mode, and hides that badge
	 * when the total is 0 or less. The other copies keep whatever they last showed until their
	 * mode is active during an update.
	 */
	private void updateInCartNum() {
		int num = DBUtils.getInCartNum();
		if (num > 0) {
			if (updateHeadCartNumMode == 1) {
				tv_incart.setVisibility(View.VISIBLE);
				tv_incart.setText(num + "");
			} else if (updateHeadCartNumMode == 2) {
				tv_headIncart.setVisibility(View.VISIBLE);
				tv_headIncart.setText(num + "");
			} else if (updateHeadCartNumMode == 3) {
				tv_GrIncart.setVisibility(View.VISIBLE);
				tv_GrIncart.setText(num + "");
			}
		} else {
			if (updateHeadCartNumMode == 1) {
				tv_incart.setVisibility(View.INVISIBLE);
			} else if (updateHeadCartNumMode == 2) {
				tv_headIncart.setVisibility(View.INVISIBLE);
			} else if (updateHeadCartNumMode == 3) {
				tv_GrIncart.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Wires the list view and kicks off the first batch with getProductList. That batch reaches
	 * mListAdapter because isGrid is still false when it arrives.
	 */
	private void initListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		mPullRefreshListView.setMode(Mode.PULL_FROM_END);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				if (page <= totalPage) {
					getProductList();
				} else {
					ToastUtil.showMessage(getApplicationContext(), "已经是最后一页数据");
					page = totalPage;
					refreshingComplete();
				}
			}
		});
		// The list header gets its own inflated head_goods_list. Mode 1 updates write to its
		// tv_incart, tv_Search and filter labels.
		View head = getLayoutInflater().inflate(R.layout.head_goods_list, null);
		ListView lv = mPullRefreshListView.getRefreshableView();
		lv.addHeaderView(head, null, false);
		tv_listSearch = (TextView) head.findViewById(R.id.tv_Search);
		tv_listSearch.setOnClickListener(this);
		// The adapter starts on the same empty array instance as goodsJsonArray, then follows each
		// merged array through setData.
		mListAdapter = new GoodsListAdapter(goodsJsonArray, handler);
		lv.setAdapter(mListAdapter);
		getProductList();
		lv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem < mLastFirstPosition) {
					mOverlayHeader.setVisibility(View.VISIBLE);
					updateHeadCartNumMode = 2;
					updateUiData();
				} else if (firstVisibleItem > mLastFirstPosition) {
					mOverlayHeader.setVisibility(View.INVISIBLE);
				}
				mLastFirstPosition = firstVisibleItem;
				if (firstVisibleItem > 0) {
					mImgOverlay.setVisibility(View.VISIBLE);
				} else {
					mImgOverlay.setVisibility(View.INVISIBLE);
				}
			}
		});
		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					JSONObject tmp = goodsJsonArray.getJSONObject(position - 2);
					gotoDetail(tmp.optString("GoodsId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mImgMenuList = (ImageView) head.findViewById(R.id.img_mode_menu);
		mImgMenuList.setOnClickListener(this);
		tv_incart = (TextView) head.findViewById(R.id.tv_incart);
		tv_incart.setOnClickListener(this);

		tv_List_Goods_Brand = (TextView) head.findViewById(R.id.tv_Goods_Brand);
		tv_List_Goods_Type = (TextView) head.findViewById(R.id.tv_Goods_Type);
		tv_List_Goods_Car = (TextView) head.findViewById(R.id.tv_Car_Type);

		head.findViewById(R.id.img_cart_menu).setOnClickListener(this);
		head.findViewById(R.id.btn_Goods_Type).setOnClickListener(this);
		head.findViewById(R.id.btn_Car_Type).setOnClickListener(this);
		head.findViewById(R.id.btn_Goods_Brand).setOnClickListener(this);
		head.findViewById(R.id.layout_category_search_bar).setOnClickListener(this);
		head.findViewById(R.id.img_back).setOnClickListener(this);
	}

	/**
	 * Pushes the cart badge, search text and the three filter labels to the header copy chosen by
	 * updateHeadCartNumMode.
	 */
	private void updateUiData() {
		updateInCartNum();
		initSearchText();
		updateCategoryText();
		updateBrandText();
		updateCarTypeText();
	}

	/**
	 * Grid cells show only icon, title and price. With no stepper, there is no per-position state
	 * to keep, unlike the list adapter.
	 */
	class GoodsGridAdapter extends BaseAdapter {
		JSONArray mGoodsJson = new JSONArray();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View inflate;
			final ViewHolder holder;
			if (convertView == null) {
				inflate = getLayoutInflater().inflate(R.layout.item_goods_list_grid, null);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) inflate.findViewById(R.id.img_icon);
				holder.tvTitle = (TextView) inflate.findViewById(R.id.tv_title);
				holder.tvPrice = (TextView) inflate.findViewById(R.id.tv_price);

				inflate.setTag(holder);
			} else {
				inflate = convertView;
				holder = (ViewHolder) inflate.getTag();
			}
			try {
				JSONObject goodsInfo = mGoodsJson.getJSONObject(position);
				holder.tvTitle.setText(goodsInfo.optString("GoodsName"));
				holder.tvPrice.setText(NumberUtils.formatPrice(goodsInfo.optDouble("GoodsPrice")));
				UILUtils.displayImage(GoodsListActivity.this, goodsInfo.optString("GoodsIcon"), holder.imgIcon);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return inflate;
		}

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

	/**
	 * Several ids exist in more than one header, so the same case runs whichever copy was tapped.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_overlay:
			// Both views are reset, because the overlay button serves whichever one is visible.
			mPullRefreshListView.getRefreshableView().setSelection(0);
			mGridView.getRefreshableView().setSelection(0);
			break;
		case R.id.tv_incart:
		case R.id.img_cart_menu:
			gotoHomePage();
			break;
		// This id belongs to the car type popup's cancel control. The series and mode popups
		// handle their own cancel with separate listeners.
		case R.id.tv_cancel:
			carTypePopupWindow.dismiss();
			carTypePopupWindow = null;
			break;
		case R.id.btn_Goods_Type:
			// A fresh fragment replaces the drawer's menu container on every tap before the drawer
			// toggles. If the drawer was already open, the toggle closes it.
			filterCategoryMenuFragment = new FilterCategoryMenuFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, filterCategoryMenuFragment).commit();
			toggleFilterMenu();
			break;
		case R.id.btn_Car_Type:
			getCarTypePopupWindow();
			break;
		case R.id.btn_Goods_Brand:
			filterBrandMenuFragment = new FilterBrandMenuFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, filterBrandMenuFragment).commit();
			toggleFilterMenu();
			break;
		case R.id.tv_Search:
			Intent intent = new Intent(GoodsListActivity.this, SearchActivity.class);
			intent.putExtra("text", searchText);
			GoodsListActivity.this.startActivity(intent);
			break;
		case R.id.img_mode_menu:
			changeGrid();
			break;
		default:
			break;
		}
	}

	private FilterBrandMenuFragment filterBrandMenuFragment;
	private FilterCategoryMenuFragment filterCategoryMenuFragment;

	/**
	 * Opens MainActivity, broadcasts "broadcast_filter" with "from_detail" for any listening
	 * receivers, then finishes with both transition animations set to 0.
	 */
	private void gotoHomePage() {
		startActivity(new Intent(this, MainActivity.class));
		Intent intent = new Intent();
		intent.setAction("broadcast_filter");
		intent.putExtra("broadcast_intent", "from_detail");
		sendBroadcast(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Swaps between list and grid while keeping roughly the same first visible position. The
	 * target adapter gets the current array before it becomes visible, and all three mode icons
	 * change together.
	 */
	private void changeGrid() {
		isGrid = !isGrid;
		if (isGrid) {
			// The list's first visible position is applied directly to the grid. Both have header
			// rows at the top, so goods positions line up when the leading rows match.
			mGridView.getRefreshableView().setSelection(mPullRefreshListView.getRefreshableView().getFirstVisiblePosition());
			mPullRefreshListView.setVisibility(View.INVISIBLE);
			mGridView.setVisibility(View.VISIBLE);
			mGridAdapter.setData(goodsJsonArray);
			mGridAdapter.notifyDataSetChanged();
			mImgMenu.setImageResource(R.drawable.icon_lb);
			mImgMenuList.setImageResource(R.drawable.icon_lb);
			mImgMenuGrid.setImageResource(R.drawable.icon_lb);
			// Only modes 1 and 3 are swapped. In mode 2 (overlay), the mode stays 2 and the
			// overlay keeps receiving updates.
			if (updateHeadCartNumMode == 1) {
				updateHeadCartNumMode = 3;
			}
			updateUiData();
		} else {
			mPullRefreshListView.getRefreshableView().setSelection(mGridView.getRefreshableView().getFirstVisiblePosition());
			mListAdapter.setData(goodsJsonArray);
			mListAdapter.notifyDataSetChanged();
			mGridView.setVisibility(View.INVISIBLE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			mImgMenu.setImageResource(R.drawable.icon_kplb);
			mImgMenuList.setImageResource(R.drawable.icon_kplb);
			mImgMenuGrid.setImageResource(R.drawable.icon_kplb);
			if (updateHeadCartNumMode == 3) {
				updateHeadCartNumMode = 1;
			}
			updateUiData();
		}
	}

	public void toggleFilterMenu() {
		mDrawer.toggleMenu();
	}

	/**
	 * Fills persons from one of two Cheeses name arrays, chosen by locale country, and sorts them
	 * with GoodMan's natural ordering. The popup's fast index relies on this order to find a
	 * letter's first row.
	 */
	private void fillAndSortData(ArrayList<GoodMan> persons) {
		// Only the country code is checked, so for example zh_TW selects sCheeseStrings and zh_CN
		// selects NAMES.
		boolean china = getResources().getConfiguration().locale.getCountry().equals("CN");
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

	PopupWindow carTypePopupWindow;
	/**
	 * Drawer and popup width in pixels. It stays 0 until the first onResume, so popups built
	 * before then would have zero width.
	 */
	private int menuSize;

	/**
	 * Builds the first popup in the car filter chain: a sorted, letter-indexed name list. Picking
	 * a row opens the series popup, and "all" sets the car type immediately.
	 */
	@SuppressWarnings("deprecation")
	protected void initCarTypePopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.filter_car_type_menu_fragment, null, false);
		// The width follows the drawer width, and the height fills the parent by default.
		// getCarTypePopupWindow may replace the height before showing.
		carTypePopupWindow = new PopupWindow(popupWindow_view, menuSize, LayoutParams.FILL_PARENT, true);
		popupWindow_view.findViewById(R.id.tv_cancel).setOnClickListener(this);
		popupWindow_view.findViewById(R.id.rl_All).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCarType("全部");
				carTypePopupWindow.dismiss();
				carTypePopupWindow = null;
			}
		});
		final ListView lv_content = (ListView) popupWindow_view.findViewById(R.id.lv_content);
		final ArrayList<GoodMan> persons = new ArrayList<GoodMan>();
		lv_content.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// creatCarSeries must run before tv_CarSeriesTitle is set, because
				// initSeriesPopuptWindow assigns that field when the series popup is first built.
				String brandName = persons.get(position).getName();
				ToastUtil.showMessage(GoodsListActivity.this, brandName);
				creatCarSeries();
				tv_CarSeriesTitle.setText(brandName);
			}
		});
		fillAndSortData(persons);
		lv_content.setAdapter(new MyAdapter(persons, this));
		FancyIndexer mFancyIndexer = (FancyIndexer) popupWindow_view.findViewById(R.id.bar);
		// 设置快速索引回调
		mFancyIndexer.setOnTouchLetterChangedListener(new FancyIndexer.OnTouchLetterChangedListener() {
			@Override
			public void onTouchLetterChanged(String letter) {
				System.out.println("letter: " + letter);
				// 遍历集合找出第一次出现该首字母的位置
				for (int i = 0; i < persons.size(); i++) {
					GoodMan goodMan = persons.get(i);
					String s = goodMan.getPinyin().charAt(0) + "";
					if (TextUtils.equals(s, letter)) {
						lv_content.setSelection(i);
						break;
					}
				}
			}
		});

		ColorDrawable dw = new ColorDrawable(0xB3B3B3);
		carTypePopupWindow.setBackgroundDrawable(dw);
		// Lowers the alpha of the whole activity window to 0.5 while the popup shows. The dismiss
		// listener restores 1 and clears the field so the next open rebuilds the popup.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);

		carTypePopupWindow.setFocusable(true);
		carTypePopupWindow.setAnimationStyle(R.style.AnimationFade);
		// Every dismissal path ends here, so cleanup lives in one place. The explicit null
		// assignments after dismiss() repeat this harmlessly.
		carTypePopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				carTypePopupWindow = null;
			}
		});
	}

	PopupWindow carSeriesPopupWindow;

	JSONArray carSeriesJsonData = new JSONArray();
	CarSeriesAdapter mCarSeriesAdapter;
	TextView tv_CarSeriesTitle;

	/**
	 * Replaces rather than appends, so each new series popup shows a fresh batch of ten named by
	 * index. It reads the adapter field after 300 ms, which is set by the time the runnable runs.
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
						temp.put("carSeriesUrl", "http://cdn.shop.example/@/server_anime/goodsicons/goods01.jpg");
						tmpCarSeriesJsonArray.put(temp);
					}
					// The item click handler reads carSeriesJsonData, so it must point at the same
					// array the adapter displays.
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
	 * Second popup in the chain. It lists the series for the chosen type and forwards a picked
	 * series to the mode popup.
	 */
	@SuppressWarnings("deprecation")
	protected void initSeriesPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.filter_car_series_menu_fragment, null, false);
		carSeriesPopupWindow = new PopupWindow(popupWindow_view, menuSize, LayoutParams.FILL_PARENT, true);
		popupWindow_view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				carSeriesPopupWindow.dismiss();
				carSeriesPopupWindow = null;
			}
		});
		popupWindow_view.findViewById(R.id.rl_All).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// "All" for a series commits the series title as the car type and closes both this
				// popup and the type popup underneath.
				setCarType(tv_CarSeriesTitle.getText().toString());
				carSeriesPopupWindow.dismiss();
				carSeriesPopupWindow = null;

				carTypePopupWindow.dismiss();
				carTypePopupWindow = null;
			}
		});
		tv_CarSeriesTitle = (TextView) popupWindow_view.findViewById(R.id.tv_title);
		PullToRefreshListView mCarSeriesListView = (PullToRefreshListView) popupWindow_view.findViewById(R.id.listView1);
		mCarSeriesListView.setMode(Mode.DISABLED);
		ListView lv = mCarSeriesListView.getRefreshableView();
		// Clicks are read from the inner ListView, whose first row is a leading row of the
		// pull-to-refresh wrapper. Subtracting 1 maps position 1 to data index 0.
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					String seriesName = carSeriesJsonData.getJSONObject(position - 1).optString("carSeriesName");
					ToastUtil.showMessage(GoodsListActivity.this, seriesName);
					// The mode popup must be built first, because building it assigns
					// tv_CarModeTitle, which is written right after.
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

	PopupWindow carModePopupWindow;
	JSONArray carModeJsonData = new JSONArray();
	CarModeAdapter mCarModeAdapter;
	TextView tv_CarModeTitle;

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
						temp.put("carModeUrl", "http://cdn.shop.example/@/server_anime/goodsicons/goods01.jpg");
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

	/**
	 * Last popup in the chain. A picked mode becomes the car type, and every popup in the chain is
	 * closed.
	 */
	@SuppressWarnings("deprecation")
	protected void initCarModePopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.filter_car_mode_menu_fragment, null, false);
		carModePopupWindow = new PopupWindow(popupWindow_view, menuSize, LayoutParams.FILL_PARENT, true);
		popupWindow_view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				carModePopupWindow.dismiss();
				carModePopupWindow = null;
			}
		});
		// "All" commits the mode popup's title, which is the chosen series name, then closes all
		// three popups.
		popupWindow_view.findViewById(R.id.rl_All).setOnClickListener(new OnClickListener() {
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
		tv_CarModeTitle = (TextView) popupWindow_view.findViewById(R.id.tv_title);
		PullToRefreshListView mCarModeListView = (PullToRefreshListView) popupWindow_view.findViewById(R.id.listView1);
		mCarModeListView.setMode(Mode.DISABLED);
		ListView lv = mCarModeListView.getRefreshableView();
		// The adapter starts empty and is refilled by getCarModeData after 300 ms.
		mCarModeAdapter = new CarModeAdapter(this, new JSONArray(), handler);
		lv.setAdapter(mCarModeAdapter);
		getCarModeData();
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Same offset of 1 as in the series list, because both use a pull-to-refresh
					// wrapper with pulling disabled.
					String modeName = carModeJsonData.getJSONObject(position - 1).optString("carModeName");
					ToastUtil.showMessage(GoodsListActivity.this, modeName);
					setCarType(modeName);
					// Each popup is dismissed only if it is still showing. Dismissal also runs its
					// onDismiss, which nulls the field and, for the type popup, restores the
					// window alpha.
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
	 * Compares the full physical display size with the size available to apps. Any shortfall is
	 * taken to mean on-screen navigation keys.
	 */
	@SuppressLint("NewApi")
	private boolean hasSoftKeys(WindowManager windowManager) {
		Display d = windowManager.getDefaultDisplay();

		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		d.getRealMetrics(realDisplayMetrics);

		int realHeight = realDisplayMetrics.heightPixels;
		int realWidth = realDisplayMetrics.widthPixels;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		d.getMetrics(displayMetrics);

		int displayHeight = displayMetrics.heightPixels;
		int displayWidth = displayMetrics.widthPixels;

		// For example, a real height of 1920 with 1794 available gives 126 > 0, so the result is
		// true. Equal sizes in both directions give false.
		return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
	}

	/**
	 * Builds the popup on first use or after a dismissal cleared it, then shows it anchored right,
	 * just below the status bar.
	 */
	private void getCarTypePopupWindow() {
		if (carTypePopupWindow == null) {
			initCarTypePopuptWindow();
		}
		View parent = getWindow().getDecorView();
		Rect outRect = new Rect();
		parent.getWindowVisibleDisplayFrame(outRect);
		// The top of the visible frame is used as the status bar height. For example, a decor
		// height of 1920 with top 72 gives a popup height of 1848.
		int statusBarHeight = outRect.top;
		WindowManager mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The height is trimmed only when no soft keys are detected. Otherwise the popup keeps the
		// fill-parent height set at construction.
		if (!hasSoftKeys(mWm)) {
			carTypePopupWindow.setHeight(parent.getMeasuredHeight() - statusBarHeight);
			carTypePopupWindow.showAtLocation(parent, Gravity.RIGHT, 0, statusBarHeight);
		} else {
			carTypePopupWindow.showAtLocation(parent, Gravity.RIGHT, 0, statusBarHeight);
		}
	}

	/**
	 * Same lazy build and placement as the type popup, applied to the series popup.
	 */
	private void getCarSeriesPopupWindow() {
		if (carSeriesPopupWindow == null) {
			initSeriesPopuptWindow();
		}
		View parent = getWindow().getDecorView();
		Rect outRect = new Rect();
		parent.getWindowVisibleDisplayFrame(outRect);
		int statusBarHeight = outRect.top;
		WindowManager mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (!hasSoftKeys(mWm)) {
			carSeriesPopupWindow.setHeight(parent.getMeasuredHeight() - statusBarHeight);
			carSeriesPopupWindow.showAtLocation(parent, Gravity.RIGHT, 0, statusBarHeight);
		} else {
			carSeriesPopupWindow.showAtLocation(parent, Gravity.RIGHT, 0, statusBarHeight);
		}
	}

	private void getCarModePopupWindow() {
		if (carModePopupWindow == null) {
			initCarModePopuptWindow();
		}
		View parent = getWindow().getDecorView();
		Rect outRect = new Rect();
		parent.getWindowVisibleDisplayFrame(outRect);
		int statusBarHeight = outRect.top;
		WindowManager mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (!hasSoftKeys(mWm)) {
			carModePopupWindow.setHeight(parent.getMeasuredHeight() - statusBarHeight);
			carModePopupWindow.showAtLocation(parent, Gravity.RIGHT, 0, statusBarHeight);
		} else {
			carModePopupWindow.showAtLocation(parent, Gravity.RIGHT, 0, statusBarHeight);
		}
	}

	/**
	 * Public entry points for the next step in the car chain. Each builds its popup if needed and
	 * shows it.
	 */
	public void creatCarSeries() {
		getCarSeriesPopupWindow();
	}

	public void creatCarMode() {
		getCarModePopupWindow();
	}

	/**
	 * Stores the label and writes it only to the header copy selected by the current mode. The
	 * other copies catch up the next time updateUiData runs in their mode.
	 */
	public void setGoodsType(String goodsType) {
		mGoodsType = goodsType;
		updateCategoryText();
	}

	/**
	 * Writes mGoodsType to the type label of the header copy chosen by updateHeadCartNumMode.
	 */
	private void updateCategoryText() {
		if (updateHeadCartNumMode == 1) {
			tv_List_Goods_Type.setText(mGoodsType);
		} else if (updateHeadCartNumMode == 2) {
			tv_Head_Goods_Type.setText(mGoodsType);
		} else if (updateHeadCartNumMode == 3) {
			tv_Grid_Goods_Type.setText(mGoodsType);
		}
	}

	public void setGoodsBrand(String goodsBrand) {
		mGoodsBrand = goodsBrand;
		updateBrandText();
	}

	private void updateBrandText() {
		if (updateHeadCartNumMode == 1) {
			tv_List_Goods_Brand.setText(mGoodsBrand);
		} else if (updateHeadCartNumMode == 2) {
			tv_Head_Goods_Brand.setText(mGoodsBrand);
		} else if (updateHeadCartNumMode == 3) {
			tv_Grid_Goods_Brand.setText(mGoodsBrand);
		}
	}

	/**
	 * Default labels shown in the filter headers until a setter replaces them. updateUiData
	 * rewrites them on every resume.
	 */
	String mGoodsType = "品类";
	String mGoodsBrand = "品牌";
	String mCarType = "车型";

	/**
	 * Final step of each car popup path. It stores the value and updates the active header copy.
	 */
	public void setCarType(String carType) {
		mCarType = carType;
		updateCarTypeText();
	}

	private void updateCarTypeText() {
		if (updateHeadCartNumMode == 1) {
			tv_List_Goods_Car.setText(mCarType);
		} else if (updateHeadCartNumMode == 2) {
			tv_Head_Goods_Car.setText(mCarType);
		} else if (updateHeadCartNumMode == 3) {
			tv_Grid_Goods_Car.setText(mCarType);
		}
	}

	/**
	 * With no fragment back stack, an open or opening drawer is closed and the activity stays. In
	 * all other cases the default back behaviour runs.
	 */
	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		// Back-stack entries take priority, so the default back handling pops them before the
		// drawer is considered.
		if (count == 0) {
			int drawerState = mDrawer.getDrawerState();
			if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
				mDrawer.closeMenu();
				return;
			}
		}
		super.onBackPressed();
	}
}
