/*
 * Shows the user's collected goods in a swipeable list and offers per-item delete, add-to-cart and
 * open-detail actions. A background task loads the goods from the database into mData. An edit
 * mode shows a checkbox on each row and a bottom bar with a check-all box and a delete button. The
 * selection lives in checkedMap, keyed by goods id, and the row checkboxes, the check-all listener
 * and both delete paths read and write it. The adapter's getCount also switches between the list
 * and the empty layout, so those views must be found before the adapter is attached.
 */
package com.callatec.arrow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.callatec.arrow.bean.GoodsInfo;
import com.callatec.arrow.bean.InCart;
import com.callatec.arrow.utils.DBUtils;
import com.callatec.arrow.utils.NumberUtils;
import com.callatec.arrow.utils.ScreenUtils;
import com.callatec.arrow.utils.ToastUtil;
import com.callatec.arrow.utils.ToastUtils;
import com.callatec.arrow.utils.UILUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectActivity extends Activity implements View.OnClickListener{
	private SwipeMenuListView mListView; 
	private CollectAdapter mAdapter;
	private ArrayList<GoodsInfo> mData = new ArrayList<GoodsInfo>();
	/**
	 * Maps goods id to checked state. Only true is ever put, so the map's size counts the selected
	 * ids and is compared with mData.size() to decide whether everything is selected. Goods that
	 * share an id share one entry.
	 */
	private HashMap<String, Boolean> checkedMap = new HashMap<String, Boolean>();
	/**
	 * True while edit mode is on. getView reads it to show the row checkboxes, and getCount forces
	 * it back to false when the list becomes empty.
	 */
	private boolean isEdit;
	private View layoutNull, layoutEditBar;
	private TextView mTvEdit ;
	private CheckBox mBtnCheckAllEdit;
	private int num;
	private double price;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		initUI();
	}
	
	/**
	 * Listener for the check-all box. The row listener detaches and reattaches it so that
	 * unchecking one row can clear the check-all box without wiping every other selection.
	 * Checking fills checkedMap with every id, unchecking empties it, and the refresh redraws the
	 * row checkboxes.
	 */
	private CompoundButton.OnCheckedChangeListener checkAllListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			mBtnCheckAllEdit.setChecked(isChecked);
			if (isChecked) {
				checkAll();
			} else {
				checkedMap.clear();
			}
			mAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Marks every collected item as checked.
	 */
	private void checkAll() {
		for (int i = 0; i < mData.size(); i++) {
			checkedMap.put(mData.get(i).getGoodsId(), true);
		}
	}
	
	/**
	 * Removes a single item from the database and the list.
	 * @param position
	 */
	private void deleteItem(int position) {
		// The database row, the selection entry and the list element are removed together, so
		// checkedMap never keeps an id that is no longer listed.
		GoodsInfo goodsInfo = mData.get(position);
		DBUtils.delete(goodsInfo);
		checkedMap.remove(goodsInfo.getGoodsId());
		mData.remove(position);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Toggles edit mode.
	 */
	private void editCollect() {
		isEdit = !isEdit;
		if (isEdit) {
			mTvEdit.setText("\u5b8c\u6210");
			layoutEditBar.setVisibility(View.VISIBLE);
			// Redrawing makes getView show or hide the checkbox on every row for the new mode.
			mAdapter.notifyDataSetChanged();
		} else {
			mTvEdit.setText("\u7f16\u8f91");
			layoutEditBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Deletes all checked items, then reloads the list.
	 */
	private void deleteCollect() {
		// The loop changes only the database and leaves mData intact, so the indexes stay valid
		// while it runs; the list is then rebuilt by reloading. Example: with goods A, B and C and
		// ids A and C checked, A and C are deleted, the map is cleared and the task reloads just
		// B.
		if (checkedMap.size() != 0) {
			for (int i = 0; i < mData.size(); i++) {
				Boolean isChecked = checkedMap.get(mData.get(i).getGoodsId());
				if (isChecked != null && isChecked == true) {
					GoodsInfo goodsInfo = mData.get(i);
					DBUtils.delete(goodsInfo);
				}
			}
			
			checkedMap.clear();
			// Unchecking the check-all box fires checkAllListener, which clears the map again and
			// refreshes the adapter.
			mBtnCheckAllEdit.setChecked(false);
			// The reload is asynchronous, so the deleted goods stay on screen until CollectTask
			// posts its result.
			initData();
		} else {
			ToastUtils.showToast(CollectActivity.this, "\u60a8\u8fd8\u6ca1\u6709\u9009\u62e9\u5546\u54c1\u54e6\uff01");
		}
	}
	
	/**
	 * Opens the detail page.
	 * @param info goods id
	 */
	private void gotoDetail(String info) {
		Intent intent = new Intent(CollectActivity.this, DetailActivity.class);
		intent.putExtra("goodsinfo_to_detail", info);
		startActivity(intent);
	}
	
	private void add2Cart(InCart mInCart) {
		// An existing cart row with the same goods id is reused and its quantity grows by one,
		// instead of a second row being saved. Adding the same goods twice therefore gives one row
		// with quantity 2.
		InCart inCart = new Select().from(InCart.class).where("goodsId=?", mInCart.getGoodsId()).executeSingle();
		if (inCart != null) {
			inCart.setNum(inCart.getNum() + 1);
			inCart.save();
		} else {
			mInCart.save();
		}
		
		ToastUtil.showMessage(CollectActivity.this, "\u5df2\u6dfb\u52a0\u81f3\u8d2d\u7269\u8f66");
		
		// Sends the refresh_incart extra under the broadcast_filter action so that registered
		// receivers learn the cart changed.
		Intent intent = new Intent();
		intent.setAction("broadcast_filter");
		intent.putExtra("broadcast_intent", "refresh_incart");
		sendBroadcast(intent);
	}
	
	private void initListView() {
		mListView = (SwipeMenuListView) findViewById(R.id.listView_cart);
		mAdapter = new CollectAdapter();
		mListView.setAdapter(mAdapter);
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				// Builds one red delete button per row, a third of the screen wide; on a 1080 px
				// wide screen it is 360 px.
				SwipeMenuItem deleteItem = new SwipeMenuItem(CollectActivity.this);   
                // set item background   
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,   
                        0x3F, 0x25)));   
                // set item width  
                deleteItem.setWidth(ScreenUtils.getScreenWidth(CollectActivity.this)/3);   
                deleteItem.setTitle("\u5220\u9664");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                
                // add to menu   
                menu.addMenuItem(deleteItem);   
			}
		};
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {  				
            @Override  
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {  
            	// The menu has one item, so index is ignored and every swipe-menu click deletes
            	// the row at position.
            	deleteItem(position);
            }  
        }); 
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the goods id is passed; the detail screen receives it under
				// goodsinfo_to_detail.
				gotoDetail(mData.get(position).getGoodsId());
			}
		});
	}
	
	/**
	 * Adapter over mData whose getCount also drives screen state. An empty list hides the list,
	 * the edit label and the edit bar, shows the empty layout and leaves edit mode. Otherwise
	 * getCount restores the list and, in edit mode, the edit bar. Because the list view calls
	 * getCount on refreshes, any change to mData followed by notifyDataSetChanged updates this
	 * state.
	 */
	class CollectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mData.size() == 0) {
				mListView.setVisibility(View.GONE);
				mTvEdit.setVisibility(View.GONE);
				layoutNull.setVisibility(View.VISIBLE);
				layoutEditBar.setVisibility(View.GONE);
				isEdit = false;
			} else {
				mListView.setVisibility(View.VISIBLE);
				mTvEdit.setVisibility(View.VISIBLE);
				layoutNull.setVisibility(View.GONE);
				if (isEdit) {
					layoutEditBar.setVisibility(View.VISIBLE);
				}
			}
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view=null ;
			ViewHolder holder ;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a new
			// row is inflated.
			if (convertView!= null) {
				view = convertView;
				holder=(ViewHolder)view.getTag();
			}else {
				view = getLayoutInflater().inflate(R.layout.item_collect_list,null);
				holder=new ViewHolder();                  
				holder.btnCheck=(CheckBox)view.findViewById(R.id.btn_check);
				holder.imgGoods=(ImageView)view.findViewById(R.id.img_goods);
				holder.tvGoodsName=(TextView)view.findViewById(R.id.tv_goods_name);
				holder.tvGoodsPrice=(TextView)view.findViewById(R.id.tv_goods_price);
				holder.btn_cart_add=(Button)view.findViewById(R.id.btn_cart_add);
				view.setTag(holder);
			}
			
			final GoodsInfo goodsInfo = mData.get(position);
			holder.tvGoodsName.setText(goodsInfo.getGoodsName());
			holder.tvGoodsPrice.setText(NumberUtils.formatPrice(goodsInfo.getGoodsPrice()));
			
			UILUtils.displayImage(CollectActivity.this, goodsInfo.getGoodsIcon(), holder.imgGoods);
			
			// checkboxes are only shown in edit mode
			if (isEdit) {
				holder.btnCheck.setVisibility(View.VISIBLE);
			} else { 
				holder.btnCheck.setVisibility(View.GONE);
			}

			// detach the listener so restoring the state of a recycled view does not fire it
			holder.btnCheck.setOnCheckedChangeListener(null);
			// An absent id means unchecked. The box is set on every bind to clear any state left
			// over from the goods the recycled row showed before.
			Boolean isChecked = checkedMap.get(goodsInfo.getGoodsId());
			if (isChecked != null && isChecked == true) {
				holder.btnCheck.setChecked(true);
			} else {
				holder.btnCheck.setChecked(false);
			}
			
			holder.btn_cart_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap adds one unit; the last argument is the quantity used when a new
					// cart row is saved.
					InCart tmpInCart = new InCart(goodsInfo.getGoodsId(),goodsInfo.getGoodsName(),goodsInfo.getGoodsIcon(),goodsInfo.getGoodsType(),goodsInfo.getGoodsPrice(),
							goodsInfo.getIsFavor(),1);
					add2Cart(tmpInCart);
				}
			});
			
			// keep the "check all" box in sync with the single selections
			holder.btnCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// Checking the last unchecked row makes the map size equal the list size and
					// ticks the check-all box; that box's listener then marks every id and
					// redraws.
					if (isChecked) {
						checkedMap.put(goodsInfo.getGoodsId(), isChecked);
						
						if (checkedMap.size() == mData.size()) {
							mBtnCheckAllEdit.setChecked(true);
						}
					} else {
						// The size test runs before the removal, so it is true only when every row
						// was selected. The check-all box is cleared with its listener detached,
						// because that listener would otherwise empty the whole map rather than
						// drop just this id.
						if (checkedMap.size() == mData.size()) {
							mBtnCheckAllEdit.setOnCheckedChangeListener(null);
							mBtnCheckAllEdit.setChecked(false);
							mBtnCheckAllEdit.setOnCheckedChangeListener(checkAllListener);
						}
						checkedMap.remove(goodsInfo.getGoodsId());
					}
				}
			});
			return view;
		}
	}
	
	class ViewHolder{
		CheckBox btnCheck;
		ImageView imgGoods;
		TextView tvGoodsName;
		TextView tvGoodsPrice;
		Button btn_cart_add;
	}
	
	/**
	 * Loads the collected goods from the database.
	 */
	class CollectTask extends AsyncTask<Void, Void, List<GoodsInfo>> {

		@Override
		protected List<GoodsInfo> doInBackground(Void... params) {
			// Runs on a worker thread; onPostExecute then replaces mData on the main thread, where
			// the adapter reads it.
			return DBUtils.getFavor();
		}

		@Override
		protected void onPostExecute(List<GoodsInfo> result) {
			super.onPostExecute(result);
			mData.clear();
			mData.addAll(result);
			
			// If check-all is on, the freshly loaded goods are selected too, so the map matches
			// the box.
			if (mBtnCheckAllEdit.isChecked()) {
				checkAll();
			}
			mAdapter.notifyDataSetChanged();
			if (mData.size() == 0) {
				mListView.setVisibility(View.GONE);
			} else {
				mListView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void initData() {
		// Each call starts a new task, because an AsyncTask instance can execute only once.
		new CollectTask().execute();
	}
	
	private void initView() {
		layoutNull = findViewById(R.id.layout_null);
		
		mTvEdit = (TextView) findViewById(R.id.tv_edit_cart);
		mTvEdit.setOnClickListener(this);
		
		mBtnCheckAllEdit = (CheckBox)findViewById(R.id.btn_check_all_deit);
		layoutEditBar = findViewById(R.id.layout_edit_bar);
		findViewById(R.id.img_back).setOnClickListener(this);
		mBtnCheckAllEdit.setOnCheckedChangeListener(checkAllListener);
		findViewById(R.id.btn_delete).setOnClickListener(this);
	}
	
	private void initUI() {
		// The order matters. initView finds the views that the adapter's getCount touches before
		// initListView attaches the adapter, and initData runs last because its result uses the
		// adapter and the check-all box.
		initView();
	    initListView();
	    initData();
	        
	}

	@Override
	public void onClick(View v) {
		// Handles the back, edit and delete taps registered in initView.
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_edit_cart:
			editCollect();
			break;
		case R.id.btn_delete:
			deleteCollect();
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
