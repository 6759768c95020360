/*
 * Shows a category list whose rows each carry a title, an image URL and a nested subCategory
 * array, filled with placeholder data 300 ms after creation through the handler. The adapter is
 * built on the jsonData field itself, so getData appends into the same array it later hands back
 * through setData.
 */
package com.callatec.arrow;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callatec.arrow.adapter.CategoryListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryAllActivity extends Activity implements OnClickListener{

	CategoryListAdapter mListAdapter;
	PullToRefreshListView mPullRefreshListView;
	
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
		setContentView(R.layout.activity_category_all);
		initUI();
	}
	
	private void initUI(){
		findViewById(R.id.img_back).setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView1);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		// Both callbacks are empty, and pulling is disabled just above, so pulling never triggers
		// either one.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
			}
			});
		ListView lv = mPullRefreshListView.getRefreshableView();
		mListAdapter = new CategoryListAdapter(this, jsonData, handler);
		lv.setAdapter(mListAdapter);	
		getData();
	}

	/**
	 * Appends 5 categories, each with 6 subCategory entries named by index, giving 5 rows. The
	 * array is never cleared, so another call would add 5 more; any JSON error is only printed.
	 */
	private void getData() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {

					int len = 5;
					int jlen = 6;
					for (int i = 0; i < len; i++) {
						JSONObject temp = new JSONObject();
						temp.put("titleUrl", "http://images.example/@/server_anime/goodsicons/goods01.jpg");
						temp.put("titleName", "滤清器"+i);
						JSONArray tmpJsonArray = new JSONArray();
						
						for(int j=0;j<jlen;j++){
							JSONObject temp2 = new JSONObject();
							temp2.put("name", "aa"+j);
							tmpJsonArray.put(temp2);
						}
						temp.put("subCategory", tmpJsonArray);
						
						jsonData.put(temp);

					}
					mListAdapter.setData(jsonData);
					mListAdapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}, 300);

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
