/*
 * Lists the viewing history stored in the database and opens the detail page of a tapped row.
 * mData holds the GoodsInfo rows, and the adapter holds JSON built from them in the same order.
 * Because of that, a row's list position indexes both. The history is reloaded on every resume,
 * and onResume always follows onCreate, so the list is filled before the user can tap it.
 */
package com.callatec.arrow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.callatec.arrow.adapter.BuyListAdapter;
import com.callatec.arrow.bean.GoodsInfo;
import com.callatec.arrow.utils.DBUtils;
import com.callatec.arrow.utils.NumberUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The goods viewed (history rows of the database); a tap opens that goods' detail page.
 */
public class FootMarkActivity extends Activity implements View.OnClickListener {
	BuyListAdapter mAdapter;
	List<GoodsInfo> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foot_cart_list);
		findViewById(R.id.img_back).setOnClickListener(this);
		ListView lv = (ListView) findViewById(R.id.listView1);
		// Starts with an empty array; onResume replaces it with the history rows.
		mAdapter = new BuyListAdapter(this, new JSONArray(), new Handler());
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FootMarkActivity.this, DetailActivity.class);
				// The position is valid in mData because the adapter's rows are built from mData
				// one per entry, in order.
				intent.putExtra("goodsinfo_to_detail", mData.get(position).getGoodsId());
				// An empty goods_cx is always passed for history rows.
				intent.putExtra("goods_cx", "");
				startActivity(intent);
			}
		});
	}

	/**
	 * Read on every resume, since the detail page saves a history row each time it opens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mData = DBUtils.getHistory();
		JSONArray json = new JSONArray();
		try {
			for (GoodsInfo info : mData) {
				JSONObject ob = new JSONObject();
				ob.put("goodsurl", info.getGoodsIcon());
				ob.put("goodsname", info.getGoodsName());
				ob.put("goodsprice", NumberUtils.formatPrice(info.getGoodsPrice()));
				// Unlike the cart rows, history rows carry no goodsnum key.
				json.put(ob);
			}
		} catch (JSONException e) {
			// A JSONException ends the loop early, so the adapter shows fewer rows than mData
			// holds, and positions still match the first entries.
			e.printStackTrace();
		}
		mAdapter.setData(json);
		mAdapter.notifyDataSetChanged();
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
