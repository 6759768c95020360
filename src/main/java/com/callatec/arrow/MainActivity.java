package com.callatec.arrow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.callatec.arrow.fragment.CartFragment;
import com.callatec.arrow.fragment.CategoryFragment;
import com.callatec.arrow.fragment.HomeFragment;
import com.callatec.arrow.fragment.MineFragment;

/**
 * Start screen. The bottom tabs home, category, cart and mine show HomeFragment, CategoryFragment,
 * CartFragment and MineFragment; a tab's fragment is added the first time it is chosen and is then
 * only shown or hidden. While it lives it receives the "broadcast_filter" broadcasts: "from_detail"
 * shows the cart tab, "from_order" the home tab, and "refresh_incart" reloads the cart. It also
 * holds the login state that MineFragment reads and sets.
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	static final String[] TAGS = new String[] { "home", "category", "cart", "mine" };
	RadioGroup rg_Tab;

	private boolean isLogined;
	private String uid = "";
	private String icon = "";
	private int mode;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("broadcast_intent");
			if ("from_detail".equals(from)) {
				rg_Tab.check(R.id.rl_Gwc);
			} else if ("from_order".equals(from)) {
				rg_Tab.check(R.id.tv_index);
			} else if ("refresh_incart".equals(from)) {
				CartFragment cart = (CartFragment) getSupportFragmentManager().findFragmentByTag(TAGS[2]);
				if (cart != null) {
					cart.refresh();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		rg_Tab = (RadioGroup) findViewById(R.id.rg);
		rg_Tab.setOnCheckedChangeListener(this);
		// The listener is set first, so this check shows the home tab.
		rg_Tab.check(R.id.tv_index);
		// The sending screens are of this app, so the receiver need not be exported.
		IntentFilter filter = new IntentFilter("broadcast_filter");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Other screens start this activity (launchMode singleTask) to come back to it. The tab to show
	 * comes with the "broadcast_filter" broadcast they send next, which may arrive before or after
	 * this intent, so no tab is chosen here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.tv_index:
			showTab(0);
			break;
		case R.id.tv_catalog:
			showTab(1);
			break;
		case R.id.rl_Gwc:
			showTab(2);
			break;
		case R.id.tv_mine:
			showTab(3);
			break;
		}
	}

	private void showTab(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment fragment = fm.findFragmentByTag(TAGS[i]);
			if (i == index) {
				if (fragment == null) {
					ft.add(R.id.realtabcontent, newTab(i), TAGS[i]);
				} else {
					ft.show(fragment);
				}
			} else if (fragment != null) {
				ft.hide(fragment);
			}
		}
		ft.commit();
		// Run now, so a quick second tap finds the fragment just added by its tag.
		fm.executePendingTransactions();
	}

	private Fragment newTab(int index) {
		if (index == 0) {
			return new HomeFragment();
		} else if (index == 1) {
			return new CategoryFragment();
		} else if (index == 2) {
			return new CartFragment();
		}
		return new MineFragment();
	}

	public void activeCategory() {
		rg_Tab.check(R.id.tv_catalog);
	}

	public void setIsLogined(boolean isLogined, String uid, String icon, int mode) {
		this.isLogined = isLogined;
		this.uid = uid;
		this.icon = icon;
		this.mode = mode;
	}

	public boolean getLogined() {
		return isLogined;
	}

	public String getUid() {
		return uid;
	}

	public String getIcon() {
		return icon;
	}

	public int getMode() {
		return mode;
	}
}
