// The cart tab (MainActivity, CartFragment).
package com.callatec.arrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Covers the cart tab, filling the cart through detail screens and sending MainActivity back to
 * the tab through a new intent.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	/**
	 * Opens the detail screen for a goods id with an empty promotion text; nothing is idled here.
	 */
	private static DetailActivity detail(String id) {
		Intent it = new Intent().putExtra("goodsinfo_to_detail", id).putExtra("goods_cx", "");
		return Robolectric.buildActivity(DetailActivity.class, it).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void cartTabIsEmptyThenListsTotalsAndPays() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		View screen = main.getWindow().getDecorView();
		// The cart tab first shows its empty-state layout; tapping tv_index goes back to the home
		// tab before the cart is filled.
		main.findViewById(R.id.rl_Gwc).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_null).getVisibility());
		assertEquals("购物车还是空的", text(screen, R.id.tv_null));
		main.findViewById(R.id.tv_index).performClick();

		// Goods 1 is added twice and goods 2 once, so the cart should end with two rows holding 2
		// and 1 units.
		DetailActivity a = detail("1");
		a.findViewById(R.id.btn_add_to_cart).performClick();
		a.findViewById(R.id.btn_add_to_cart).performClick();
		a = detail("2");
		a.findViewById(R.id.btn_add_to_cart).performClick();
		a.findViewById(R.id.img_cart).performClick();
		Intent back = shadowOf(a).getNextStartedActivity();
		// the broadcast first, then the new intent
		shadowOf(Looper.getMainLooper()).idle();
		// The intent goes to the running MainActivity as a new intent instead of building a second
		// instance, which is what brings the cart tab into view.
		c.newIntent(back);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(main.getSupportFragmentManager().findFragmentByTag("cart").isVisible());
		ListView list = (ListView) main.findViewById(R.id.listView_cart);
		assertEquals(View.GONE, main.findViewById(R.id.layout_null).getVisibility());
		// One row for each goods, in the order they were added; the total label uses a ¥ sign and
		// two decimals.
		assertEquals(2, list.getCount());
		assertEquals("x2", text(list.getChildAt(0), R.id.tv_Goods_Num));
		assertEquals("x1", text(list.getChildAt(1), R.id.tv_Goods_Num));
		assertEquals("¥36.00", text(screen, R.id.tv_price));

		// Pay opens the order commit screen.
		main.findViewById(R.id.btn_pay).performClick();
		assertEquals(OrderCommitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
