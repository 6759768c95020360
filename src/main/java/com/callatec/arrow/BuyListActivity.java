/*
 * Lists the cart rows, read from the database once when the screen is created. Each InCart is
 * converted into the JSON keys that BuyListAdapter reads. The conversion is a static method so
 * another screen can reuse it. The back image finishes the activity, so changes to the cart made
 * elsewhere appear only when the screen is created again.
 */
package com.callatec.arrow;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.callatec.arrow.adapter.BuyListAdapter;
import com.callatec.arrow.bean.InCart;
import com.callatec.arrow.utils.DBUtils;
import com.callatec.arrow.utils.NumberUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The goods to buy: every cart row with its image, name, price and count.
 */
public class BuyListActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_list);
		findViewById(R.id.img_back).setOnClickListener(this);
		((ListView) findViewById(R.id.listView1)).setAdapter(new BuyListAdapter(this, cartJson(DBUtils.getInCart()), new Handler()));
	}

	/**
	 * The cart rows as BuyListAdapter shows them; the cart tab shows them too.
	 */
	public static JSONArray cartJson(List<InCart> rows) {
		// An empty list of rows gives an empty array, and the list then shows nothing.
		JSONArray json = new JSONArray();
		try {
			for (InCart inCart : rows) {
				JSONObject ob = new JSONObject();
				ob.put("goodsurl", inCart.getGoodsIcon());
				ob.put("goodsname", inCart.getGoodsName());
				// The price is stored already formatted as text, so the adapter only displays it.
				ob.put("goodsprice", NumberUtils.formatPrice(inCart.getGoodsPrice()));
				// The count is shown with an "x" prefix, so a row with 3 pieces reads "x3".
				ob.put("goodsnum", "x" + inCart.getNum());
				json.put(ob);
			}
		} catch (JSONException e) {
			// A JSONException ends the loop, so the array returned keeps only the rows added
			// before the failing one.
			e.printStackTrace();
		}
		return json;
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
