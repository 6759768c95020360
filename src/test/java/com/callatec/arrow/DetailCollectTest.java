// Goods detail (DetailActivity), favourites (CollectActivity) and history (FootMarkActivity).
package com.callatec.arrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.callatec.arrow.bean.GoodsInfo;
import com.callatec.arrow.bean.InCart;
import com.callatec.arrow.utils.DBUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Covers the goods detail, the favourites list and the browsing history, all kept through DBUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailCollectTest {

	/**
	 * Opens the detail screen for a goods id with the given promotion text, then drains the main
	 * looper so posted work is done.
	 */
	private static DetailActivity detail(String id, String cx) {
		Intent it = new Intent().putExtra("goodsinfo_to_detail", id).putExtra("goods_cx", cx);
		DetailActivity a = Robolectric.buildActivity(DetailActivity.class, it).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTabsSavesHistoryAddsToCartCollectsAndBuys() {
		// With an empty promotion the promotion row is GONE, and with nothing in the cart the
		// badge is INVISIBLE.
		DetailActivity a = detail("42", "");
		assertEquals(View.GONE, a.findViewById(R.id.rl_Cx).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_incart).getVisibility());
		a = detail("42", "满100减10");
		// Goods 42 has been opened twice, yet only one history entry exists.
		assertEquals(1, DBUtils.getHistoryNum());
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp_content);
		assertEquals(3, pager.getAdapter().getCount());
		// The promotion text is shown after two leading spaces.
		assertEquals("  满100减10", text(a, R.id.tv_Cx));
		assertEquals("箭牌空气滤清器 丰田德索PASEO STARLET 新款五菱子弹头", text(a, R.id.tv_goods_name));
		assertEquals("¥12.00", text(a, R.id.tv_goods_price));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_Cx).getVisibility());
		// Without a goods to show, the screen closes instead of staying half set up.
		assertTrue(Robolectric.buildActivity(DetailActivity.class, new Intent()).setup().get().isFinishing());
		// tv_Sh moves the three-page pager to its last page, index 2.
		a.findViewById(R.id.tv_Sh).performClick();
		assertEquals(2, pager.getCurrentItem());

		// Two adds of the same goods leave one cart row and a badge reading "2".
		a.findViewById(R.id.btn_add_to_cart).performClick();
		a.findViewById(R.id.btn_add_to_cart).performClick();
		assertEquals("2", text(a, R.id.tv_incart));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_incart).getVisibility());
		assertEquals(1, DBUtils.getInCart().size());

		// Collect toggles the goods: the first tap stores it, a newly opened detail for 42 reads
		// that state back, and a second tap removes it, while the history stays at one entry
		// throughout.
		a.findViewById(R.id.btn_collect).performClick();
		assertEquals("已收藏", text(a, R.id.tv_collect));
		assertEquals(1, DBUtils.getFavorNum());
		assertEquals("已收藏", text(detail("42", ""), R.id.tv_collect));
		a.findViewById(R.id.btn_collect).performClick();
		assertEquals("收藏", text(a, R.id.tv_collect));
		assertEquals(0, DBUtils.getFavorNum());
		assertEquals(1, DBUtils.getHistoryNum());

		// Buy opens the order commit screen; the cart icon opens MainActivity and finishes the
		// detail screen.
		a.findViewById(R.id.btn_buy).performClick();
		assertEquals(OrderCommitActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.img_cart).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	private static void favour(String id, String name) {
		// The final argument 1 files the record among favourites; the tests here save with 0 to
		// create history entries, as their counts show.
		DBUtils.save(new GoodsInfo(id, name, "", "12", 12, 1));
	}

	private static View row(ListView list, int position, int id) {
		// ListView children are only the laid-out rows, so the adapter position is shifted by the
		// first visible position to get the child index.
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
	}

	private static List<String> favourIds() {
		// Ids come in the order getFavor returns them, so the assertions below also check that
		// order.
		ArrayList<String> ids = new ArrayList<String>();
		for (GoodsInfo g : DBUtils.getFavor()) {
			ids.add(g.getGoodsId());
		}
		return ids;
	}

	@Test
	public void collectListsEditsDeletesSwipesAndAddsToCart() {
		// AsyncTasks run at once on the calling thread, so the loads that CollectActivity starts
		// finish during setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		favour("1", "机油滤清器");
		favour("2", "刹车片");
		favour("3", "雨刮片");
		favour("4", "喇叭");
		// The same goods saved with 0 becomes a history entry, leaving four favourites and one
		// history entry.
		DBUtils.save(new GoodsInfo("1", "机油滤清器", "", "12", 12, 0));
		CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.listView_cart);
		assertEquals(4, list.getAdapter().getCount());
		// Row 1 is the second favourite saved, "刹车片".
		assertEquals("刹车片", ((TextView) row(list, 1, R.id.tv_goods_name)).getText().toString());
		// A favourite opens its detail, which sends no promotion text; that screen stays open.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertFalse(Robolectric.buildActivity(DetailActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get().isFinishing());

		// Adding from favourites row 1 makes goods "2" the first cart row.
		row(list, 1, R.id.btn_cart_add).performClick();
		InCart cart = DBUtils.getInCart().get(0);
		assertEquals("2", cart.getGoodsId());
		assertEquals("刹车片", cart.getGoodsName());

		// swipe row 0 to the left, then tap its "删除"
		View first = list.getChildAt(0);
		// Targets the middle of row 0, 10 px inside the list's right edge; the drag below moves
		// 200 px left over 100 ms.
		float y = first.getTop() + first.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 200, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// After the swipe, the row's second child is its menu, with "删除" as its first child.
		View menu = ((ViewGroup) list.getChildAt(0)).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals("删除", ((TextView) ((ViewGroup) menu).getChildAt(0)).getText().toString());
		((ViewGroup) menu).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Deleting favourite 1 leaves "2", "3" and "4" in order, and the history entry with the
		// same id survives.
		assertEquals(Arrays.asList("2", "3", "4"), favourIds());
		assertEquals(1, DBUtils.getHistoryNum());

		// Edit mode relabels the button "完成" and shows the edit bar; the row checkboxes appear
		// only after the idle lets the list lay out again.
		a.findViewById(R.id.tv_edit_cart).performClick();
		assertEquals("完成", text(a, R.id.tv_edit_cart));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_edit_bar).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, row(list, 0, R.id.btn_check).getVisibility());
		// Delete with nothing checked shows a toast and keeps all three favourites.
		a.findViewById(R.id.btn_delete).performClick();
		assertEquals("您还没有选择商品哦！", ShadowToast.getTextOfLatestToast());
		assertEquals(3, DBUtils.getFavorNum());

		// Ticking row 1 (goods "3") and deleting removes only that favourite.
		row(list, 1, R.id.btn_check).performClick();
		a.findViewById(R.id.btn_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("2", "4"), favourIds());
		assertEquals(2, list.getAdapter().getCount());

		// Select-all followed by delete empties the favourites, hides the list and shows the empty
		// layout, while the history entry remains.
		a.findViewById(R.id.btn_check_all_deit).performClick();
		a.findViewById(R.id.btn_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, DBUtils.getFavorNum());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_null).getVisibility());
		assertEquals(1, DBUtils.getHistoryNum());
	}

	@Test
	public void footMarkListsHistoryAndOpensDetail() {
		// Two history entries and one favourite: the history screen lists only the two history
		// entries.
		DBUtils.save(new GoodsInfo("5", "空气滤清器", "", "12", 35, 0));
		DBUtils.save(new GoodsInfo("6", "火花塞", "", "12", 20, 0));
		favour("9", "喇叭");
		FootMarkActivity a = Robolectric.buildActivity(FootMarkActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		// The test does not fix the order of the two rows; it reads row 1's name and expects the
		// id of that same goods in the detail intent.
		String name = ((TextView) row(list, 1, R.id.tv_goods_name)).getText().toString();
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(name.equals("火花塞") ? "6" : "5", it.getStringExtra("goodsinfo_to_detail"));
		assertTrue(name.equals("火花塞") || name.equals("空气滤清器"));
	}
}
