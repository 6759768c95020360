// Home tab, category tab, car type picker (CarTypeAllActivity) and all categories (CategoryAllActivity).
package com.callatec.arrow;

import static com.callatec.arrow.GoodsListTest.idle;
import static com.callatec.arrow.GoodsListTest.opened;
import static com.callatec.arrow.GoodsListTest.tap;
import static com.callatec.arrow.GoodsListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeCategoryTest {

	/**
	 * Runs MainActivity through its full lifecycle with setup(), then calls idle(500) before
	 * handing it over, so every home-tab test starts after the same delay.
	 */
	static MainActivity home() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(500);
		return a;
	}

	@Test
	public void homeEntriesOpenTheirScreens() {
		MainActivity a = home();
		AbsListView functions = (AbsListView) a.findViewById(R.id.pull_refresh_grid);
		// Function entries 0 to 3 each must start GoodsListActivity. Position 4 is never tapped,
		// and positions 5 to 7 are checked one by one below.
		for (int i = 0; i < 4; i++) {
			tap(functions, i);
			opened(a, GoodsListActivity.class);
		}
		tap(functions, 5);
		assertEquals("1", opened(a, OrderListActivity.class).getStringExtra("mode"));
		tap(functions, 6);
		opened(a, FootMarkActivity.class);
		tap(functions, 7);
		// Entry 7 starts no screen. It shows a dialog, which getLatestDialog returns as the most
		// recently shown one. The dialog carries the service number in tv_Telephone and must close
		// through iv_Close.
		Dialog phone = ShadowDialog.getLatestDialog();
		assertTrue(phone.isShowing());
		assertEquals("13900000000", text(phone.getWindow().getDecorView(), R.id.tv_Telephone));
		phone.findViewById(R.id.iv_Close).performClick();
		assertFalse(phone.isShowing());

		// Hot-goods position 3 carries GoodsId "12003" into the detail extra. After the later page
		// load, position 20 carries "12000".
		tap((AbsListView) a.findViewById(R.id.gv_ProductList), 3);
		assertEquals("12003", opened(a, DetailActivity.class).getStringExtra("goodsinfo_to_detail"));
		a.findViewById(R.id.layout_home_search).performClick();
		opened(a, SearchActivity.class);
		a.findViewById(R.id.img_home_message_center).performClick();
		opened(a, MessageCenterActivity.class);
		a.findViewById(R.id.ll_kb_more).performClick();
		opened(a, BulletinActivity.class);
	}

	@Test
	public void homeHotGoodsPageAndReloadWhileBannerAndNoticesAdvance() {
		MainActivity a = home();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager_banner);
		ViewGroup notices = (ViewGroup) a.findViewById(R.id.jdadver);
		// The banner page is read before any time passes, so the check below can require exactly
		// one step forward.
		int banner = pager.getCurrentItem();
		assertEquals("瑞士维氏军刀 新品满200-50", shownNotice(notices));
		// After 3000 ms the banner has moved one page. After another 1000 ms, 4000 ms in all, the
		// notice switcher shows its second title.
		idle(3000);
		assertEquals(banner + 1, pager.getCurrentItem());
		idle(1000);
		assertEquals("家居家装焕新季，讲199减100！", shownNotice(notices));

		AbsListView hot = (AbsListView) a.findViewById(R.id.gv_ProductList);
		PullToRefreshScrollView ptr = (PullToRefreshScrollView) a.findViewById(R.id.ptrScrollView_home);
		// Pulling by -600 appends a second page, taking the grid from 20 to 40 items. Item 20, the
		// first of the new page, has GoodsId "12000". Pulling by 600 then reloads back to a single
		// page of 20.
		GoodsListTest.pull(ptr, -600);
		assertEquals(40, hot.getCount());
		assertEquals("12000", ((org.json.JSONObject) hot.getItemAtPosition(20)).optString("GoodsId"));
		GoodsListTest.pull(ptr, 600);
		assertEquals(20, hot.getCount());
		// The latest dialog must exist and be closed once the reload is done. If no dialog was
		// shown, this line throws instead of failing the assertion.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Returns the title of the first visible child of the notice switcher, or null when every
	 * child is hidden.
	 */
	static String shownNotice(ViewGroup notices) {
		for (int i = 0; i < notices.getChildCount(); i++) {
			View v = notices.getChildAt(i);
			if (v.getVisibility() == View.VISIBLE) {
				return text(v, R.id.title);
			}
		}
		return null;
	}

	@Test
	public void categoryEntriesOpenGoodsListAndMore() {
		MainActivity a = home();
		// Switches to the category tab and waits 100 ms, so its grids are in place before they are
		// tapped.
		a.findViewById(R.id.tv_catalog).performClick();
		idle(100);
		// Category menu entry 1 starts the goods list with no "text" extra. Car menu entry 2,
		// tapped next, passes its name as "text".
		tap((AbsListView) a.findViewById(R.id.gv_items_category_menu1), 1);
		assertNull(opened(a, GoodsListActivity.class).getStringExtra("text"));
		tap((AbsListView) a.findViewById(R.id.gv_items_category_menu2), 2);
		assertEquals("奥迪", opened(a, GoodsListActivity.class).getStringExtra("text"));
		a.findViewById(R.id.tv_Category_More).performClick();
		opened(a, CategoryAllActivity.class);
		a.findViewById(R.id.tv_Car_More).performClick();
		opened(a, CarTypeAllActivity.class);
		a.findViewById(R.id.layout_category_search).performClick();
		opened(a, SearchActivity.class);
	}

	@Test
	public void carTypePickerGoesBrandSeriesModelToGoodsList() {
		CarTypeAllActivity a = Robolectric.buildActivity(CarTypeAllActivity.class).setup().get();
		// pickCar walks the picker down to a model. The goods list receives the picked levels
		// joined into one string, and the picker finishes itself.
		GoodsListTest.pickCar(a.findViewById(android.R.id.content));
		assertEquals("奥迪1系列2000款4.5L AT", opened(a, GoodsListActivity.class).getStringExtra("text"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void carTypePickerAllRowsChooseBrandOrSeries() {
		CarTypeAllActivity a = Robolectric.buildActivity(CarTypeAllActivity.class).setup().get();
		// Navigation keys on screen make the display taller than the app: the popup keeps its full height.
		Display display = a.getWindowManager().getDefaultDisplay();
		// The real display height is set 96 px above the app height. The popup must still be
		// MATCH_PARENT rather than a height computed from the display.
		shadowOf(display).setRealHeight(display.getHeight() + 96);
		tap((ListView) a.findViewById(R.id.lv_content), 0);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, GoodsListTest.popup().getHeight());
		// Choosing the All row right after opening row 0 sends only the top-level name, "Aldora".
		GoodsListTest.popup().getContentView().findViewById(R.id.rl_All).performClick();
		assertEquals("Aldora", opened(a, GoodsListActivity.class).getStringExtra("text"));

		// A fresh picker is built, because the first one has already started the goods list. Row
		// 1, then popup entry 3, then All sends the series-level text and finishes the picker.
		a = Robolectric.buildActivity(CarTypeAllActivity.class).setup().get();
		tap((ListView) a.findViewById(R.id.lv_content), 1);
		tap((AbsListView) GoodsListTest.popup().getContentView().findViewById(android.R.id.list), 3);
		GoodsListTest.popup().getContentView().findViewById(R.id.rl_All).performClick();
		assertEquals("奥迪2系列", opened(a, GoodsListActivity.class).getStringExtra("text"));
		assertTrue(a.isFinishing());
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void categoryAllShowsFiveCategoriesOfSixItems() {
		CategoryAllActivity a = Robolectric.buildActivity(CategoryAllActivity.class).setup().get();
		idle(500);
		ListView list = (ListView) a.findViewById(android.R.id.list);
		assertEquals(5, GoodsListTest.rows(list));
		for (int i = 0; i < 5; i++) {
			// Children are read at i + 1 because the list's first child is not a category row.
			// Each category row holds six grid items, and the one at index 5 is named "aa5".
			View row = list.getChildAt(i + 1);
			assertEquals("滤清器" + i, text(row, R.id.tv_title_1));
			ViewGroup items = (ViewGroup) row.findViewById(R.id.gridView1);
			assertEquals(6, items.getChildCount());
			assertEquals("aa5", text(items.getChildAt(5), R.id.tv_name));
		}
	}
}
