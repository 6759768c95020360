package com.callatec.arrow;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.callatec.arrow.adapter.NewsInfoAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bulletin list, opened from the notice "more" of the home page. The sample bulletins are posted
 * after a short delay, as the other list screens do.
 */
public class BulletinActivity extends Activity implements View.OnClickListener {
	NewsInfoAdapter mAdapter;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bulletin);
		findViewById(R.id.img_back).setOnClickListener(this);
		mAdapter = new NewsInfoAdapter(this, new JSONArray(), handler);
		((ListView) findViewById(R.id.listView1)).setAdapter(mAdapter);
		TestData();
	}

	// Builds the sample bulletins after a short delay
	private void TestData() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String[] types = new String[] { "公告", "促销", "新品" };
				JSONArray tmpJson = new JSONArray();
				for (int i = 0; i < 6; i++) {
					JSONObject json = new JSONObject();
					try {
						json.put("newsUrl", "http://images.shop.example/product/big/20160413112908_01_895218fe-3fe8-4ccc-aacd-d9daf105927f.JPG");
						json.put("newsType", types[i % 3]);
						json.put("newsContents", "箭牌滤清器全系列满200减50，活动第" + (i + 1) + "期");
						tmpJson.put(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mAdapter.setData(tmpJson);
				mAdapter.notifyDataSetChanged();
			}
		}, 300);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		}
	}
}
