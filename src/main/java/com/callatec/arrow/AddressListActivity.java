/*
 * Shows a swipeable list of delivery addresses held as JSON objects in addressJson, with the title
 * and tap behaviour chosen by the "who" extra. AddressAdapter draws rows straight from
 * addressJson, so list positions are array indexes. Swipe delete removes by position, while the
 * add button and each row's edit icon open AddAddressActivity with request 40000, and
 * onActivityResult merges the result back by id. checkedMap marks one id as the default address,
 * shown by the row checkbox and flag. At start, ten generated rows are appended after a 300 ms
 * delay.
 */
package com.callatec.arrow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.callatec.arrow.utils.ScreenUtils;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends Activity implements View.OnClickListener{
	TextView tv_Title;
	private SwipeMenuListView mListView;
	/**
	 * Keyed by address id; a missing key means unchecked. Checking a row sets every other current
	 * id to false, leaving one true entry.
	 */
	private HashMap<String,Boolean> checkedMap = new HashMap<String, Boolean>();
	private AddressAdapter mAdapter;
	/**
	 * Sole data source for the adapter, the swipe delete, the row tap and onActivityResult.
	 */
	JSONArray addressJson = new JSONArray();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		
		initUI();
	}

	private void initListView() {
		mListView = (SwipeMenuListView) findViewById(R.id.listView_cart);
		mAdapter = new AddressAdapter();
		mListView.setAdapter(mAdapter);
       // 滑动删除, step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(AddressListActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(ScreenUtils.getScreenWidth(AddressListActivity.this)/3);
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);
        // step 2. listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            // Tapping the delete item removes that address from the list.
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu position is the array index, because getCount and getView map rows one
                // to one onto addressJson.
                addressJson.remove(position);
                mAdapter.notifyDataSetChanged();
            }
        });
        // In xzshdz mode a tapped row is handed back as "info" and the list closes.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Callers must pass "who", since equalsIgnoreCase is called on the returned
                // string; other values make a row tap do nothing.
                if(getIntent().getStringExtra("who").equalsIgnoreCase("xzshdz")){
                    setResult(RESULT_OK, new Intent().putExtra("info", addressJson.optJSONObject(position).toString()));
                    finish();
                }
            }
        });
		
	} 
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	};
	/**
	 * Posts to the main-thread handler 300 ms later, appends rows with ids "0" through "9", then
	 * refreshes the list.
	 */
	private void TestData(){
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					for (int i = 0; i < 10; i++) {
						JSONObject ob = new JSONObject();
						ob.put("name", "张三"+i);
						ob.put("phone", "1380000000"+i);
						ob.put("address", "示例路1号101室");
						ob.put("id", ""+i);
						ob.put("provinceName", "广东省");
						ob.put("provinceId", "440000");
						ob.put("cityName", "广州市");
						ob.put("cityId", "440100");
						ob.put("districtName", "白云区");
						ob.put("districtId", "520113");
						addressJson.put(ob);
						
					}
					
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					
				}
			}
		}, 300);
	}
	
	
	private void initView() {
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.btn_Add_Address).setOnClickListener(this);
		tv_Title = (TextView) findViewById(R.id.tv_Title);
		String who = getIntent().getStringExtra("who");
		// Any other "who" value keeps the layout's title.
		if(who.equalsIgnoreCase("xzshdz")){
			tv_Title.setText("收货地址选择");
		}else if(who.equalsIgnoreCase("shdzgl")){
			tv_Title.setText("管理收货地址");
		}
		
		
		
	}

	private void initUI() {
		initView();
		initListView();
		
		TestData();

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_Add_Address:
			Intent it = new Intent(this,AddAddressActivity.class);
			// Uses the same request code as the edit icon; onActivityResult tells add from edit
			// only by whether the returned id matches a row.
			startActivityForResult(it, 40000);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 40000 is the address form, which hands its address back as "info". RESULT_OK puts it in
		// place of the row with the same id, or appends it under a new id. RESULT_FIRST_USER
		// removes the row with its id.
		if(requestCode == 40000 && resultCode != RESULT_CANCELED){
			try {
				JSONObject ob = new JSONObject(data.getStringExtra("info"));
				int i = 0;
				// Linear search by id that leaves i equal to the length when nothing matches. For
				// example, with ids "0" to "9", a returned id "3" gives i = 3, while the empty id
				// of a new address gives i = 10.
				while(i < addressJson.length() && !addressJson.getJSONObject(i).optString("id").equals(ob.optString("id"))){
					i++;
				}
				if(resultCode == RESULT_FIRST_USER){
					addressJson.remove(i);
				}else{
					if(i == addressJson.length()){
						ob.put("id", UUID.randomUUID().toString());
					}
					// Replaces the whole object, so an edited row keeps its id and its checkedMap
					// entry.
					addressJson.put(i, ob);
				}
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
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
	
	
	
	
	class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addressJson.length();
		}

		@Override
		public Object getItem(int position) {
			return addressJson.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused through convertView, with their child views cached in a
			// ViewHolder stored as the tag.
			View v = null;
			ViewHolder holder = null;
			//以下方式为ListView加载效率优化方式
			if(convertView == null)
			{
				//convertView获取item布局控件View
				v = getLayoutInflater().inflate(R.layout.item_address_list, null);
				//初始化ViewHolder
				holder = new ViewHolder();
				
				holder.btnCheck = (CheckBox) v.findViewById(R.id.btn_check);
				holder.tvName = (TextView) v.findViewById(R.id.tv_Name);
				holder.tvPhone = (TextView) v.findViewById(R.id.tv_Phone);
				holder.tv_Address = (TextView) v.findViewById(R.id.tv_Address);
				holder.ivEdit = (ImageView) v.findViewById(R.id.iv_Edit);
				holder.tv_Default_Flag = (TextView) v.findViewById(R.id.tv_Default_Flag);
				v.setTag(holder);
			}
			else
			{
				v = convertView;
				holder = (ViewHolder)v.getTag();
			}
			try {
				final JSONObject tmpJson = addressJson.getJSONObject(position);
				holder.tvName.setText(tmpJson.optString("name"));
				holder.tvPhone.setText(tmpJson.optString("phone"));
				holder.tv_Address.setText(tmpJson.optString("address"));
				// The old listener is removed first so setChecked on a recycled row does not fire
				// the listener of the row it last showed.
				holder.btnCheck.setOnCheckedChangeListener(null);
				Boolean isChecked = checkedMap.get(tmpJson.optString("id"));
				if(isChecked != null && isChecked){
					holder.btnCheck.setChecked(true);
					holder.tv_Default_Flag.setVisibility(View.VISIBLE);
				} else {
					holder.btnCheck.setChecked(false);
					holder.tv_Default_Flag.setVisibility(View.GONE);
				}
				// Only checking acts; unchecking a box is ignored and its id keeps its true entry
				// in checkedMap.
				holder.btnCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						//点击选择键
						if(isChecked){
							//选择的这个地址
							String id = tmpJson.optString("id");
							checkedMap.put(id, isChecked);
							//所有的地址都变成false
							int num = addressJson.length();
							for (int i = 0 ; i < num ; i ++) {
								try {
									JSONObject tmp = addressJson.getJSONObject(i);
									String tmpId = tmp.optString("id");
									if(!tmpId.equalsIgnoreCase(id)){
										checkedMap.put(tmp.optString("id"), false);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
							// Redraws every row so the other checkboxes and default flags reflect
							// the single true entry.
							mAdapter.notifyDataSetChanged();
						}
					}
				});
				holder.ivEdit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent it = new Intent(AddressListActivity.this,AddAddressActivity.class);
						// The row is sent unchanged, so a saved edit returns with the same id and
						// replaces this row in place.
						it.putExtra("info", tmpJson.toString());
						startActivityForResult(it, 40000);
					}
				});
				
				
			} catch (Exception e) { }
			return v;
		}
		
	}

	/**
	 * Caches one row's child views so getView skips findViewById on reused rows.
	 */
	class ViewHolder {
		CheckBox btnCheck;
		TextView tvName;
		TextView tvPhone;
		TextView tv_Default_Flag;
		TextView tv_Address;
		ImageView ivEdit;
	}
	
	
	
	
}
