/*
 * Fills the cart list from the database rows returned by DBUtils.getInCart, fed to a
 * BuyListAdapter as JSON, together with the summed price. refresh() rebuilds the list, the total
 * and the empty or full state from scratch. It runs when the view is built and again each time the
 * fragment is shown after being hidden, so changes made on other screens appear when the tab
 * returns.
 */
package com.callatec.arrow.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.callatec.arrow.BuyListActivity;
import com.callatec.arrow.OrderCommitActivity;
import com.callatec.arrow.R;
import com.callatec.arrow.adapter.BuyListAdapter;
import com.callatec.arrow.bean.InCart;
import com.callatec.arrow.utils.DBUtils;
import com.callatec.arrow.utils.NumberUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * Cart tab: the cart rows with their picture, name, price and count, their total, and 结算 to the
 * order. An empty cart shows layout_null in place of the list.
 */
public class CartFragment extends Fragment implements View.OnClickListener {
	private View layout;
	private ListView mListView;
	private BuyListAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_cart, container, false);
		mListView = (ListView) layout.findViewById(R.id.listView_cart);
		// The adapter starts with an empty array and refresh() fills it; the Handler is bound to
		// the looper of the thread running onCreateView.
		mAdapter = new BuyListAdapter(getActivity(), new JSONArray(), new Handler());
		mListView.setAdapter(mAdapter);
		layout.findViewById(R.id.btn_pay).setOnClickListener(this);
		// refresh() uses layout and mAdapter, so it can run only after both are assigned here.
		refresh();
		return layout;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * Reads the cart rows again. MainActivity also calls it on "refresh_incart".
	 */
	public void refresh() {
		List<InCart> rows = DBUtils.getInCart();
		// The total below is taken from the InCart rows, not from this JSON.
		JSONArray json = BuyListActivity.cartJson(rows);
		double total = 0;
		for (InCart inCart : rows) {
			// For example, rows priced 30 with count 2 and 40 with count 1 give 100, shown as
			// "¥100.00".
			total += inCart.getGoodsPrice() * inCart.getNum();
		}
		mAdapter.setData(json);
		mAdapter.notifyDataSetChanged();
		((TextView) layout.findViewById(R.id.tv_price)).setText(NumberUtils.formatPrice(total));
		// The empty layout and the list are toggled opposite ways from one length test, so exactly
		// one of them shows.
		layout.findViewById(R.id.layout_null).setVisibility(json.length() == 0 ? View.VISIBLE : View.GONE);
		mListView.setVisibility(json.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			startActivity(new Intent(getActivity(), OrderCommitActivity.class));
			break;
		}
	}
}
