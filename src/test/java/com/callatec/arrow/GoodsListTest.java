// Goods list (GoodsListActivity) and promotions (CxListActivity).
package com.callatec.arrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callatec.arrow.bean.InCart;
import com.callatec.arrow.utils.DBUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView_AddHead;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Covers the goods list and promotion screens, with their pull-to-refresh paging, cart buttons and
 * filters.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsListTest {

	static void idle(long ms) {
		// Advances the paused main looper by ms of virtual time, running the tasks that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the item at this adapter position, then lets the posted click and any 300 ms load run. */
	static void tap(AbsListView lv, int position) {
		// The child index is taken relative to the first visible position, since only laid-out
		// rows are children.
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, 0);
		idle(500);
	}

	static PopupWindow popup() {
		// The most recently shown popup in the application, whichever screen opened it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static Intent opened(Activity a, Class<?> screen) {
		// Takes the next started intent and asserts the screen it targets.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A finger drag over a pull-to-refresh view: dy > 0 pulls down with the view at its top, dy < 0 up from the end. */
	static void pull(PullToRefreshBase<?> v, int dy) {
		// The list is first moved to row 1 for a pull down, or to count minus 2 for a pull up;
		// other views are scrolled to y 0 or to 1 << 20, which is 1048576 px.
		View r = v.getRefreshableView();
		if (r instanceof AbsListView) {
			((AbsListView) r).setSelection(dy > 0 ? 1 : ((AbsListView) r).getCount() - 2);
		} else {
			r.scrollTo(0, dy > 0 ? 0 : 1 << 20);
		}
		idle(100);
		long t = SystemClock.uptimeMillis();
		// A pull down starts mid-view: unpainted here, the home banner never ends its page scroll and
		// would catch a finger put on it.
		float y = dy > 0 ? v.getHeight() / 2 : v.getHeight() - 50;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		// The drag is split into 10 equal moves, so dy = -600 gives steps of -60 px and ends at y
		// + dy; every event shares time t.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, y + dy, 0));
		// Lets the refresh scroll and any load it starts complete.
		settle();
	}

	/** Runs 2 s of the looper; the pull-to-refresh scrolls time themselves by the wall clock, so 600 ms of it pass too. */
	static void settle() {
		// Each of the 20 rounds runs 100 ms of looper time and then sleeps 30 ms of real time:
		// 2000 ms of looper time and 600 ms of wall time in total.
		for (int i = 0; i < 20; i++) {
			idle(100);
			LockSupport.parkNanos(30_000_000L);
		}
	}

	static int rows(ListView lv) {
		// Only data rows are counted, not header or footer views.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static GoodsListActivity start(String text) {
		// The "text" extra is the search text; the tests pass "宝马" or null. The 500 ms idle covers
		// the first page's load.
		GoodsListActivity a = Robolectric.buildActivity(GoodsListActivity.class, new Intent().putExtra("text", text))
				.setup().get();
		idle(500);
		return a;
	}

	@Test
	public void rowsQuantityCartGridAndSearchText() {
		GoodsListActivity a = start("宝马");
		ListView lv = a.mPullRefreshListView.getRefreshableView();
		// The first page holds 10 goods.
		assertEquals(10, rows(lv));
		// Child 1 is the header holding the filters and the cart badge, and child 2 is the first
		// goods row.
		View head = lv.getChildAt(1), row = lv.getChildAt(2);
		assertEquals("箭牌空气滤清器 丰田德索PASEO STARLET 新款五菱子弹头", text(row, R.id.tv_title));
		assertEquals("¥0.00", text(row, R.id.tv_price));
		// Add, add, reduce leaves a quantity of 2; add2 then puts goods "123330" in the cart and
		// shows the header badge with the cart total.
		row.findViewById(R.id.btn_cart_add).performClick();
		row.findViewById(R.id.btn_cart_add).performClick();
		row.findViewById(R.id.btn_cart_reduce).performClick();
		assertEquals("2", text(row, R.id.btn_cart_num_edit));
		row.findViewById(R.id.btn_cart_add2).performClick();
		assertEquals("123330", DBUtils.getInCart().get(0).getGoodsId());
		assertTrue(head.findViewById(R.id.tv_incart).isShown());
		assertEquals(String.valueOf(DBUtils.getInCartNum()), text(head, R.id.tv_incart));

		// The mode button switches to the grid view, which holds 12 entries.
		head.findViewById(R.id.img_mode_menu).performClick();
		idle(100);
		PullToRefreshGridView_AddHead gridView = (PullToRefreshGridView_AddHead) a.findViewById(R.id.gridView1);
		assertTrue(gridView.isShown());
		AbsListView grid = gridView.getRefreshableView();
		assertEquals(12, grid.getCount());
		assertEquals("¥0.00", text(grid.getChildAt(2), R.id.tv_price));
		// Grid position 3 opens goods "123331", the one after the list's first goods "123330".
		tap(grid, 3);
		assertEquals("123331", opened(a, DetailActivity.class).getStringExtra("goodsinfo_to_detail"));
		View gridHead = grid.getChildAt(0);
		// The grid's header shows the search text, and tapping it opens SearchActivity with that
		// text.
		assertEquals("宝马", text(gridHead, R.id.tv_Search));
		gridHead.findViewById(R.id.tv_Search).performClick();
		assertEquals("宝马", opened(a, SearchActivity.class).getStringExtra("text"));
	}

	@Test
	public void quantityNeverBelowOneAndCartCountsAddUp() {
		GoodsListActivity a = start(null);
		ListView lv = a.mPullRefreshListView.getRefreshableView();
		View row = lv.getChildAt(2), reduce = row.findViewById(R.id.btn_cart_reduce);
		// Reduce is disabled at a quantity of 1 and becomes enabled once the quantity rises.
		assertFalse(reduce.isEnabled());
		row.findViewById(R.id.btn_cart_add).performClick();
		assertTrue(reduce.isEnabled());
		reduce.performClick();
		assertEquals("1", text(row, R.id.btn_cart_num_edit));
		assertFalse(reduce.isEnabled());
		// The same goods again raises its row by the quantity; another goods adds a row; the badge sums.
		row.findViewById(R.id.btn_cart_add2).performClick();
		row.findViewById(R.id.btn_cart_add).performClick();
		row.findViewById(R.id.btn_cart_add2).performClick();
		lv.getChildAt(3).findViewById(R.id.btn_cart_add).performClick();
		lv.getChildAt(3).findViewById(R.id.btn_cart_add2).performClick();
		List<InCart> cart = DBUtils.getInCart();
		assertEquals(2, cart.size());
		assertEquals(3, cart.get(0).getNum());
		assertEquals(2, cart.get(1).getNum());
		assertEquals("5", text(lv.getChildAt(1), R.id.tv_incart));
		// Scrolled on, goods never touched show their own count, not that of a recycled row.
		for (int i = 0; i < 12; i++) {
			lv.scrollListBy(100);
			idle(50);
		}
		assertEquals("1", text(lv.getChildAt(0), R.id.btn_cart_num_edit));
	}

	@Test
	public void pullUpPagesUntilTheLastPage() {
		GoodsListActivity a = start(null);
		ListView lv = a.mPullRefreshListView.getRefreshableView();
		// Each pull up adds one page of 10, for 20 through 100 rows over pages 2 to 10.
		for (int page = 2; page <= 10; page++) {
			pull(a.mPullRefreshListView, -600);
			assertEquals(page * 10, rows(lv));
		}
		// An eleventh pull adds nothing, shows the last-page toast and ends the refreshing state.
		pull(a.mPullRefreshListView, -600);
		assertEquals(100, rows(lv));
		assertEquals("已经是最后一页数据", ShadowToast.getTextOfLatestToast());
		assertFalse(a.mPullRefreshListView.isRefreshing());
	}

	@Test
	public void categoryBrandAndCarFiltersSetTheHeader() {
		GoodsListActivity a = start(null);
		View head = a.mPullRefreshListView.getRefreshableView().getChildAt(1);
		MenuDrawer drawer = (MenuDrawer) a.findViewById(net.simonvt.menudrawer.R.id.md__drawer);
		View menu = a.findViewById(R.id.menu_container);

		// The type filter opens the side drawer, and the 1000 ms idle lets it open. Category row
		// 1, "滤清器", holds a grid of subtypes; its first entry sets the header and closes the
		// drawer.
		head.findViewById(R.id.btn_Goods_Type).performClick();
		idle(1000);
		assertTrue(drawer.isMenuVisible());
		ListView categories = (ListView) menu.findViewById(android.R.id.list);
		assertEquals("滤清器", text(categories.getChildAt(1), R.id.tv_title_1));
		tap((AbsListView) categories.getChildAt(1).findViewById(R.id.gridView1), 0);
		assertEquals("空气滤清器", text(head, R.id.tv_Goods_Type));
		assertFalse(drawer.isMenuVisible());

		// The brand filter reuses the drawer, and brand position 1 sets "箭牌".
		head.findViewById(R.id.btn_Goods_Brand).performClick();
		idle(1000);
		assertTrue(drawer.isMenuVisible());
		tap((AbsListView) menu.findViewById(android.R.id.list), 1);
		assertEquals("箭牌", text(head, R.id.tv_Goods_Brand));
		assertFalse(drawer.isMenuVisible());
		pickCarFromHeader(head);
	}

	/** In a brand list with its letter bar: touches "K" (11th of 26), picks its first brand, the first series, the first model. */
	static void pickCar(View picker) {
		ListView brands = (ListView) picker.findViewById(R.id.lv_content);
		assertEquals("Aldora", text(brands.getChildAt(0), R.id.tv_name));
		View bar = picker.findViewById(R.id.bar);
		long t = SystemClock.uptimeMillis();
		// The touch lands 5 px inside the bar's right edge at height × 10.5 / 26, the middle of
		// the 11th of 26 equal slots; the brand list then jumps to "Kestra".
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 5, bar.getHeight() * 10.5f / 26, 0));
		idle(100);
		assertEquals("Kestra", text(brands.getChildAt(0), R.id.tv_name));
		// Each tap opens the next popup, brand to series to model; picking position 1 in the model
		// list closes both popups.
		tap(brands, brands.getFirstVisiblePosition());
		PopupWindow series = popup();
		assertEquals("Kestra", text(series.getContentView(), R.id.tv_title));
		tap((AbsListView) series.getContentView().findViewById(android.R.id.list), 1);
		PopupWindow models = popup();
		assertEquals("奥迪0系列", text(models.getContentView(), R.id.tv_title));
		tap((AbsListView) models.getContentView().findViewById(android.R.id.list), 1);
		assertFalse(series.isShowing() || models.isShowing());
	}

	static void pickCarFromHeader(View head) {
		// The header's car button opens a popup that holds the brand picker; the complete choice
		// sets the header's car text.
		head.findViewById(R.id.btn_Car_Type).performClick();
		idle(100);
		PopupWindow types = popup();
		pickCar(types.getContentView());
		assertFalse(types.isShowing());
		assertEquals("奥迪1系列2000款4.5L AT", text(head, R.id.tv_Car_Type));
	}

	@Test
	public void promotionsShowLabelPageAddToCartAndFilter() {
		// The promotions screen, whose filters open popups rather than a drawer.
		CxListActivity a = Robolectric.buildActivity(CxListActivity.class).setup().get();
		idle(500);
		ListView lv = a.mPullRefreshListView.getRefreshableView();
		assertEquals(10, rows(lv));
		View row = lv.getChildAt(1);
		// The first row carries the promotion label "10送1", and it is visible.
		assertEquals("10送1", text(row, R.id.tv_Cx));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_Cx).getVisibility());
		// Add then add2 puts 2 units of goods "12000" in the cart and shows a toast.
		row.findViewById(R.id.btn_cart_add).performClick();
		row.findViewById(R.id.btn_cart_add2).performClick();
		assertEquals("12000", DBUtils.getInCart().get(0).getGoodsId());
		assertEquals(2, DBUtils.getInCart().get(0).getNum());
		assertEquals("已添加至购物车", ShadowToast.getTextOfLatestToast());
		// The first data row opens the detail screen with both the goods id and its promotion
		// text.
		tap(lv, lv.getHeaderViewsCount());
		Intent detail = opened(a, DetailActivity.class);
		assertEquals("12000", detail.getStringExtra("goodsinfo_to_detail"));
		assertEquals("10送1", detail.getStringExtra("goods_cx"));

		View head = lv.getChildAt(0);
		// Each of the three filter popups closes when its tv_cancel is tapped.
		for (int id : new int[] { R.id.btn_Goods_Type, R.id.btn_Goods_Brand, R.id.btn_Car_Type }) {
			head.findViewById(id).performClick();
			idle(500);
			PopupWindow p = popup();
			p.getContentView().findViewById(R.id.tv_cancel).performClick();
			assertFalse(p.isShowing());
		}

		// The same type, brand and car choices as on the goods list; after filtering, a pull up
		// still loads a second page, for 20 rows.
		head.findViewById(R.id.btn_Goods_Type).performClick();
		idle(500);
		ListView categories = (ListView) popup().getContentView().findViewById(android.R.id.list);
		tap((AbsListView) categories.getChildAt(1).findViewById(R.id.gridView1), 0);
		assertEquals("空气滤清器", text(head, R.id.tv_Goods_Type));
		head.findViewById(R.id.btn_Goods_Brand).performClick();
		idle(500);
		tap((AbsListView) popup().getContentView().findViewById(android.R.id.list), 1);
		assertEquals("箭牌", text(head, R.id.tv_Goods_Brand));
		pickCarFromHeader(head);
		pull(a.mPullRefreshListView, -600);
		assertEquals(20, rows(lv));
	}
}
