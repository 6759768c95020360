/*
 * Shows a payment screen with a horizontal strip of product images, filled 300 ms after creation
 * with ten identical image entries through CpListViewAdapter. The radio group records the chosen
 * payment method in payMode, and the Pay button opens PayComplateActivity; payMode stays in this
 * activity and is not sent with that intent.
 */
package com.callatec.arrow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;

import com.callatec.arrow.adapter.CpListViewAdapter;
import com.callatec.arrow.widget.FlowRadioGroup;
import com.callatec.arrow.widget.HorizontalListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayActivity extends Activity implements View.OnClickListener {
	CpListViewAdapter cplvAdapter;
	HorizontalListView lv_Cp;
	JSONArray cpJson = new JSONArray();
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Starts at 1, the value rb_Wxzf also sets, so with no selection change it reads as that
	 * option; rb_Zfb sets 2.
	 */
	int payMode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay);
		initUI();
	}

	private void initView() {
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.btn_Pay).setOnClickListener(this);

		final RadioButton rb_Zfb = (RadioButton) findViewById(R.id.rb_Zfb);
		final RadioButton rb_Wxzf = (RadioButton) findViewById(R.id.rb_Wxzf);

		FlowRadioGroup rg_View = (FlowRadioGroup) findViewById(R.id.rg_Select);
		rg_View.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
				// The checked id is compared with the two buttons' ids; any other id leaves
				// payMode unchanged.
				if (checkedId == rb_Zfb.getId()) {
					payMode = 2;
				} else if (checkedId == rb_Wxzf.getId()) {
					payMode = 1;
				}
			}
		});
	}

	private void initListView() {
		lv_Cp = (HorizontalListView) findViewById(R.id.lv_Cp);
		cplvAdapter = new CpListViewAdapter(this, cpJson, handler);
		lv_Cp.setAdapter(cplvAdapter);
		TestData();
	}

	private void TestData() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					JSONArray tmpCpJson = new JSONArray();
					for (int i = 0; i < 10; i++) {
						JSONObject ob = new JSONObject();
						ob.put("cpUrl",
								"http://images.shop.example/product/big/20160413112908_01_895218fe-3fe8-4ccc-aacd-d9daf105927f.JPG");
						tmpCpJson.put(ob);
					}
					// The ten entries go to the adapter through setData rather than into cpJson;
					// notifyDataSetChanged then redraws the strip.
					cplvAdapter.setData(tmpCpJson);
					cplvAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
				}
			}
		}, 300);

	}

	private void initUI() {
		initView();
		initListView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.rl_OrderList:
			Intent it2 = new Intent(OrderPayActivity.this,
					BuyListActivity.class);
			startActivity(it2);
			break;
		case R.id.btn_Pay:
			Intent it3 = new Intent(OrderPayActivity.this,
					PayComplateActivity.class);
			startActivity(it3);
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
