/*
 * Edits one delivery address: text fields for name, phone and street address, plus a bottom popup
 * that picks province, city and district across three tabs. When started with an "info" JSON extra
 * it fills the fields and the shared city state from it. Saving returns the fields as "info" JSON
 * with RESULT_OK, and deleting returns the incoming JSON with RESULT_FIRST_USER. The popup list is
 * filled through hand, which is passed to CityUtils and takes region lists as msg.obj. Item clicks
 * update city, switch current to the next tab and request that level's list, while current, last
 * and lastIndex track the shown tab, the highlighted label and the indicator's start slot.
 */
package com.callatec.arrow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callatec.arrow.city.City;
import com.callatec.arrow.city.CityUtils;
import com.callatec.arrow.city.MyRegion;
import com.callatec.arrow.utils.ScreenUtils;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends Activity implements View.OnClickListener{
	TextView tv_SelectArea,tv_title;
	private ImageView img_back;
	PopupWindow areaPopupWindow;
	private ListView lv_city;
	/**
	 * Length of the indicator slide in milliseconds, passed to ObjectAnimator.setDuration.
	 */
	private final long duration = 300;
	private View mIndicator;
	/**
	 * Indexed by PROVINCE, CITY and DISTRICT; viewInit fills tvs in the same order, and onClick
	 * matches clicked view ids against this array.
	 */
	private int[] ids = new int[] { R.id.rb_province, R.id.rb_city,
			R.id.rb_district };
	private TextView[] tvs = new TextView[3];
	private Button btn_submit;
	/**
	 * PROVINCE, CITY and DISTRICT are slot indexes into ids and tvs, and also the values held by
	 * current, last and lastIndex.
	 */
	private static int PROVINCE = 0;
	private static int CITY = 1;
	private static int DISTRICT = 2;
	/**
	 * Holds the picked names and codes for both the picker and saveAddress; it stays null until
	 * edit JSON, viewInit or saveAddress creates it.
	 */
	private City city;
	
	private CityAdapter adapter;
	private ArrayList<MyRegion> regions;
	/**
	 * current is the tab whose list is loaded, and last is the tab label painted as selected, so
	 * it can be reset to the normal color on the next switch.
	 */
	int current;
	int last;
	/**
	 * Slot the indicator animation starts from; it is updated only after each moveIndicator call.
	 */
	private int lastIndex;
	
	private CityUtils util;
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	};
	
	private int screenWidth;
	
	EditText edt_Name,edt_Phone,edt_DetailAddress;
	/**
	 * Stays empty for a new address; in edit mode it is copied from the incoming JSON so the list
	 * can match the saved row.
	 */
	String id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_add);
		
		
		initUI();
	}

	private void initView() {
		findViewById(R.id.img_back).setOnClickListener(this);
		tv_SelectArea = (TextView) findViewById(R.id.tv_SelectArea);
		tv_SelectArea.setOnClickListener(this);
		edt_Name = (EditText) findViewById(R.id.edt_Name);
		edt_Phone = (EditText) findViewById(R.id.edt_Phone);
		edt_DetailAddress = (EditText) findViewById(R.id.edt_DetailAddress);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_Delect = (TextView) findViewById(R.id.tv_Delect);
		tv_Delect.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_save);
		btn_submit.setOnClickListener(this);
		
	}

	private void initUI() {
		initView();

		// The names, codes and id are restored from the JSON, so the city and district tabs can
		// open directly in edit mode and a save keeps them.
		String info = getIntent().getStringExtra("info");
		// A null "info" means a new address, so the title and delete label keep their layout
		// defaults.
		if(info!=null){
			tv_title.setText("编辑收货地址");
			tv_Delect.setVisibility(View.VISIBLE);
			try {
				JSONObject tmpJson = new JSONObject(info);
				edt_Name.setText(tmpJson.optString("name"));
				edt_Phone.setText(tmpJson.optString("phone"));
				tv_SelectArea.setText(tmpJson.optString("provinceName")+" "+tmpJson.optString("cityName")+" "+tmpJson.optString("districtName"));
				edt_DetailAddress.setText(tmpJson.optString("address"));
				id = tmpJson.optString("id");
				city = new City();
				city.setProvince(tmpJson.optString("provinceName"));
				city.setCity(tmpJson.optString("cityName"));
				city.setDistrict(tmpJson.optString("districtName"));
				city.setProvinceCode(tmpJson.optString("provinceId"));
				city.setCityCode(tmpJson.optString("cityId"));
				city.setDistrictCode(tmpJson.optString("districtId"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Runs each time the popup is built, binding its tab labels, indicator and list, and starting
	 * the province load. It reads width and leftMargin, which onResume has already set.
	 */
	private void viewInit(View layout) {
		for (int i = 0; i < tvs.length; i++) {
			tvs[i] = (TextView) layout.findViewById(ids[i]);
			tvs[i].setOnClickListener(this);
		}
		
		// A fresh City gets empty names but no codes, so the null-or-empty code checks in onClick
		// treat province and city as unpicked.
		if(city == null){
			city = new City();
			city.setProvince("");
			city.setCity("");
			city.setDistrict("");
		}else {
			if(city.getProvince() != null && !city.getProvince().equals("")){
				tvs[PROVINCE].setText(city.getProvince());
			}
			if(city.getCity() != null && !city.getCity().equals("")){
				tvs[CITY].setText(city.getCity());
			}
			if(city.getDistrict() != null && !city.getDistrict().equals("")){
				tvs[DISTRICT].setText(city.getDistrict());
			}
		}

		 mIndicator = layout.findViewById(R.id.indicator);
		
		// The indicator is a quarter of the screen wide and centred in the first third. For
		// example, screenWidth 1080 gives width 270 and leftMargin 180 - 135 = 45, so it spans 45
		// to 315 around the centre 180.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIndicator.getLayoutParams();
		params.width = width;
		params.leftMargin = leftMargin;
		mIndicator.setLayoutParams(params);
		
		img_back = (ImageView) layout.findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				areaPopupWindow.dismiss();
			}
		});
		
		// A new CityUtils is built with every popup and bound to hand; initProvince requests the
		// province level.
		util = new CityUtils(AddAddressActivity.this, hand);
		util.initProvince();
		// current is PROVINCE on the first build and after every dismiss, so the province label
		// starts highlighted.
		tvs[current].setTextColor(getResources().getColor(R.color.btn_login_press));//初始化
		
		lv_city = (ListView) layout.findViewById(R.id.lv_city);
		// Replaced by each message in hand; onItemClick indexes it by list position, so it must
		// match the adapter's contents.
		regions = new ArrayList<MyRegion>();
		adapter = new CityAdapter(AddAddressActivity.this);
		lv_city.setAdapter(adapter);
		lv_city.setOnItemClickListener(onItemClickListener);
	}
	
	
	
	@SuppressLint("HandlerLeak")
	Handler hand = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
				case 1:
					System.out.println("省份列表what======" + msg.what);
					regions = (ArrayList<MyRegion>) msg.obj;
					adapter.clear();
					adapter.addAll(regions);
					adapter.update();
					
					break;
				case 2:
					System.out.println("城市列表what======" + msg.what);
					regions = (ArrayList<MyRegion>) msg.obj;
					adapter.clear();
					adapter.addAll(regions);
					adapter.update();
					
					break;
				case 3:
					System.out.println("区/县列表what======" + msg.what);
					regions = (ArrayList<MyRegion>) msg.obj;
					adapter.clear();
					adapter.addAll(regions);
					adapter.update();
				default:
					break;
			}
		};
	};
	
	/**
	 * Moves through the three levels. A province or city pick stores its name and code, moves the
	 * indicator to the next tab and loads that tab's list. A district pick completes the address,
	 * writes it to tv_SelectArea and closes the popup.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			if (current == PROVINCE) 
			{//监听省
				String newProvince = regions.get(position).getName();
				//判断newProvince是否等于原来有的, 
                // 如果是同一的话就不做任何操作, 
                // 如果不是同一个话就清空其他的
				if(!newProvince.equals(city.getProvince())){
					city.setProvince(newProvince);
					city.setCity("");
					city.setDistrict("");
					
					tvs[PROVINCE].setText(regions.get(position).getName());
					// regionId always follows the most recent pick at any level.
					city.setRegionId(regions.get(position).getId());
					city.setProvinceCode(regions.get(position).getId());
					
					
					city.setCityCode("");
					city.setDistrictCode("");
					
					tvs[CITY].setText("市");// 城市同步
					tvs[DISTRICT].setText("区 ");// 区县同步
				}
				
				// moveIndicator animates from lastIndex, so lastIndex must be updated after the
				// call, not before.
				moveIndicator(CITY);
				lastIndex = CITY;
				current = CITY;
				util.initCities(city.getProvinceCode());//获取全部城市集合
			} else if (current == CITY) 
			{
				String newCity = regions.get(position).getName();
				// The same name keeps the district; a new city clears the district name, code and
				// label.
				if(!newCity.equals(city.getCity())){
					city.setCity(newCity);
					city.setDistrict("");
					
					tvs[CITY].setText(regions.get(position).getName());
					city.setRegionId(regions.get(position).getId());
					city.setCityCode(regions.get(position).getId());
					
					
					city.setDistrictCode("");
					
					tvs[DISTRICT].setText("区 ");// 区县同步
				}
				
				
				moveIndicator(DISTRICT);
				lastIndex = DISTRICT;
				
				util.initDistricts(city.getCityCode());
				current = DISTRICT;
				
			} else if (current == DISTRICT) 
			{//监听区/县
				current = DISTRICT;
				
				city.setDistrictCode(regions.get(position).getId());
				city.setRegionId(regions.get(position).getId());
				city.setDistrict(regions.get(position).getName());
				tvs[DISTRICT].setText(regions.get(position).getName());
				
				
				moveIndicator(DISTRICT);
				
				lastIndex = DISTRICT;
				// Built from the tab labels, which match city here because each pick sets the
				// label and the name together.
				selectCity = tvs[PROVINCE].getText().toString()+" "+ 
								tvs[CITY].getText().toString()+" "+ 
								tvs[DISTRICT].getText().toString();
				tv_SelectArea.setText(selectCity);
				
				
				areaPopupWindow.dismiss();
			}
			// Clears the old highlight before painting the current tab, then records current as
			// the new last.
			tvs[last].setTextColor(getResources().getColor(R.color.text_normal));//取消
			tvs[current].setTextColor(getResources().getColor(
					R.color.btn_login_press));
			last = current;
		}
	};
	
	String selectCity = "";
	
	/**
	 * Slides the indicator by whole thirds of the screen relative to its leftMargin. With
	 * screenWidth 1080, moveWidth is 360, so moving from PROVINCE to CITY animates translationX
	 * from 0 to 360.
	 */
	private void moveIndicator(int index) {
		int moveWidth = screenWidth / 3;
		ObjectAnimator.ofFloat(mIndicator, "translationX",
					lastIndex * moveWidth, index * moveWidth)
				.setDuration(duration).start();	
	}
	
	/**
	 * viewInit runs before the PopupWindow exists, so it must not touch areaPopupWindow. The
	 * activity window is dimmed to alpha 0.5 while the popup shows, and onDismiss restores it to
	 * 1.
	 */
	protected void initAreaPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.activity_city_select, null, false);
		viewInit(popupWindow_view);
		areaPopupWindow = new PopupWindow(popupWindow_view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true); 
		
		ColorDrawable dw = new ColorDrawable(0xb3b3b3);  
		areaPopupWindow.setBackgroundDrawable(dw);  
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		areaPopupWindow.setFocusable(true); 
		areaPopupWindow.setAnimationStyle(R.style.AnimationBottomtoTopFade);
		areaPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Dropping the popup makes showArea rebuild it, which reruns viewInit to reload
				// provinces and refill the labels from city. Resetting current, last and lastIndex
				// returns the picker and its indicator to the province tab.
				areaPopupWindow = null;
		        WindowManager.LayoutParams lp = getWindow().getAttributes();
		        lp.alpha = 1f;
		        getWindow().setAttributes(lp);
		        
		        current = PROVINCE;
		        last = PROVINCE;
		        lastIndex = PROVINCE;
		        
			}
		});
	}
	
	
	/**
	 * Because onDismiss nulls areaPopupWindow, every opening after a dismiss rebuilds the popup
	 * from scratch.
	 */
	private void showArea() {
		if(areaPopupWindow == null){
			initAreaPopuptWindow();
		}
		
		areaPopupWindow.showAtLocation(getWindow().getDecorView(),Gravity.BOTTOM,0,0);
	}
	
	
	@Override
	public void onClick(View v) {
		
		// Shared by the activity's views and the popup's tab labels; the switch handles the
		// activity views, and the if chain below handles the tab ids held in ids.
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_SelectArea:
			showArea();
			break;
		case R.id.btn_save:
			saveAddress();
			break;
		case R.id.tv_Delect:
			// The edited row goes back as it came, for the list to remove.
			setResult(RESULT_FIRST_USER, new Intent().putExtra("info", getIntent().getStringExtra("info")));
			finish();
			break;
		
		}
		
		// The province tab is always reachable and reloads the province list.
		if (ids[PROVINCE] == v.getId()) {//切换到省
			moveIndicator(PROVINCE);
			lastIndex = PROVINCE;
			current = PROVINCE;
			util.initProvince();
			tvs[last].setTextColor(getResources().getColor(R.color.text_normal));
			tvs[current].setTextColor(getResources().getColor(
					R.color.btn_login_press));
			last = current;
		} else if (ids[CITY] == v.getId()) {//切换到市
			// The city tab needs a province code; otherwise a toast is shown and current is set to
			// PROVINCE, with no indicator move or reload.
			if(city.getProvinceCode() != null && !city.getProvinceCode().equals("")){
				moveIndicator(CITY);
				lastIndex = CITY;
				util.initCities(city.getProvinceCode());
				current = CITY;
				tvs[last].setTextColor(getResources()
						.getColor(R.color.text_normal));
				tvs[current].setTextColor(getResources().getColor(
						R.color.btn_login_press));
				last = current;
			}else {
				current = PROVINCE;
				Toast.makeText(AddAddressActivity.this, "您还没有选择省份", Toast.LENGTH_SHORT).show();
			}
		} else if (ids[DISTRICT] == v.getId()) {//切换到区/县
			// The district tab needs both codes. A missing city code loads the province's cities
			// and sets current to CITY, and a missing province code reloads provinces; in both
			// cases the indicator and label colors are left unchanged.
			if(city.getProvinceCode() != null && !city.getProvinceCode().equals("")){
				if(city.getCityCode() != null && !city.getCityCode().equals("")){
					moveIndicator(DISTRICT);
					lastIndex = DISTRICT;
					current = DISTRICT;
					util.initDistricts(city.getCityCode());
					
					tvs[last].setTextColor(getResources().getColor(R.color.text_normal));
					tvs[current].setTextColor(getResources().getColor(
							R.color.btn_login_press));
					last = current;
				}else {
					Toast.makeText(AddAddressActivity.this, "您还没有选择城市", Toast.LENGTH_SHORT).show();
					current = CITY;
					util.initCities(city.getProvinceCode());
				}
			}else {
				Toast.makeText(AddAddressActivity.this, "您还没有选择省份", Toast.LENGTH_SHORT).show();
				current = PROVINCE;
				util.initProvince();
			}
		}
	}
	
	
	/**
	 * Hands the typed address back as "info" JSON, under the keys of the list's rows. A new
	 * address has an empty id.
	 */
	private void saveAddress() {
		// Without a picked area the area keys are left out.
		if(city == null){
			city = new City();
		}
		try {
			JSONObject ob = new JSONObject();
			ob.put("name", edt_Name.getText().toString());
			ob.put("phone", edt_Phone.getText().toString());
			ob.put("address", edt_DetailAddress.getText().toString());
			ob.put("id", id);
			ob.put("provinceName", city.getProvince());
			ob.put("provinceId", city.getProvinceCode());
			ob.put("cityName", city.getCity());
			ob.put("cityId", city.getCityCode());
			ob.put("districtName", city.getDistrict());
			ob.put("districtId", city.getDistrictCode());
			setResult(RESULT_OK, new Intent().putExtra("info", ob.toString()));
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inflates a fresh item_city_select row on every call and shows only the region name.
	 */
	class CityAdapter extends ArrayAdapter<MyRegion> {
		LayoutInflater inflater;
		
		public CityAdapter(Context con) {
			super(con, 0);
			inflater = LayoutInflater.from(AddAddressActivity.this);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_city_select, null);
			TextView tv_city = (TextView) view.findViewById(R.id.tv_city);
			tv_city.setText(getItem(position).getName());
			return view;
		}
		
		/**
		 * Callers use clear and addAll before this; it only tells the list to redraw.
		 */
		public void update() {
			notifyDataSetChanged();
		}

	}
	/**
	 * Set in onResume, before any click can open the popup, so viewInit always finds them sized to
	 * the current screen.
	 */
	int leftMargin,width;
	TextView tv_Delect;
	@Override
	protected void onResume() {
		super.onResume();
		// screenWidth feeds both the indicator size here and the one-third step in moveIndicator.
		screenWidth = ScreenUtils.getScreenWidth(AddAddressActivity.this);
		width = screenWidth / 4;
		leftMargin = screenWidth / 6 - width / 2;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	
}
