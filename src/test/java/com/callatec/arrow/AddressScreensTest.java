// Address list, address form with the area picker (CityUtils, res/raw/city), CitySelectActivity.
package com.callatec.arrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.callatec.arrow.city.CitySelectActivity;
import com.callatec.arrow.city.MyRegion;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the address screens under Robolectric by tapping and swiping views directly, and hands each
 * form's result back to the list by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressScreensTest {

	/**
	 * setup() takes the activity through create, start, resume and visible. The looper then runs
	 * for 400 ms so that posted work and short delays finish before anything is asserted.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		// Advances the paused main looper by 400 ms of virtual time and runs every task that falls
		// due in that window; callers use it after each tap whose effect is posted.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static AddressListActivity list(String who) {
		// The "who" extra selects the screen's mode: the first test shows that "shdzgl" and
		// "xzshdz" give different titles over the same sample list.
		return start(AddressListActivity.class, new Intent().putExtra("who", who));
	}

	/** The names the area list shows, joined. */
	private static String names(ListView lv) {
		// Appends each row's MyRegion name plus a space, then trims the trailing space, so an
		// empty list yields "".
		String s = "";
		for (int i = 0; i < lv.getCount(); i++) {
			s += ((MyRegion) lv.getItemAtPosition(i)).getName() + " ";
		}
		return s.trim();
	}

	/**
	 * Clicks the first row whose name equals the given one and idles; if no row matches, the error
	 * lists what the list held, so a wrong drill-down step reports the level it reached.
	 */
	private static void pick(ListView lv, String name) {
		for (int i = 0; i < lv.getCount(); i++) {
			if (((MyRegion) lv.getItemAtPosition(i)).getName().equals(name)) {
				// No row view is passed, only the position and an id of 0.
				lv.performItemClick(null, i, 0);
				idle();
				return;
			}
		}
		throw new AssertionError(name + " not in " + names(lv));
	}

	private static View find(View root, String text) {
		// Collects every view under root that matches the text and returns the first one, or null
		// when none matches.
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	private static boolean shows(View root, String text) {
		// True only when a match exists and isShown() holds, meaning it and all its ancestors are
		// visible; the search runs twice.
		return find(root, text) != null && find(root, text).isShown();
	}

	/** Row i of the address list as it shows. */
	private static View row(ListView lv, int i) {
		// Asks the adapter for a fresh view with no view to recycle, so rows past the laid-out
		// children (such as 10 and 11 in the form test) can still be read; it reflects the
		// adapter's data, not the screen.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Taps a form button; the list gets the form's outcome as the system hands it over. */
	private static void submit(AddressListActivity list, Intent started, AddAddressActivity form, int button) {
		// The button must finish the form; if it does not, the assertion fails before any result
		// is replayed.
		form.findViewById(button).performClick();
		assertTrue(form.isFinishing());
		// Replays the result on the list, matched to the intent that started the form and carrying
		// the form's own result code and data, because nothing here routes it from one activity to
		// the other.
		shadowOf(list).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		idle();
	}

	private static void swipe(View v, float x, float y, float dx) {
		// Down, a move by dx after 50 ms, then up after 100 ms, all on one row at the same y; a
		// negative dx drags to the left.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	@Test
	public void addressListTitleDefaultAndSwipeMenu() {
		assertEquals("管理收货地址", list("shdzgl").tv_Title.getText().toString());
		AddressListActivity a = list("xzshdz");
		assertEquals("收货地址选择", a.tv_Title.getText().toString());
		ListView lv = (ListView) a.findViewById(R.id.listView_cart);
		// The list starts with 10 sample rows, and the first is named "张三0".
		assertEquals(10, lv.getCount());
		assertEquals("张三0", text(lv.getChildAt(0), R.id.tv_Name));

		// Each pass ticks one row's checkbox and then checks the first three rows: only that row
		// may be checked and show the default flag, so after pass 1 the flag has moved from row 0
		// to row 1 rather than being added to it.
		for (int pick = 0; pick < 2; pick++) {
			lv.getChildAt(pick).findViewById(R.id.btn_check).performClick();
			idle();
			for (int i = 0; i < 3; i++) {
				View row = lv.getChildAt(i);
				assertEquals(i == pick, ((CheckBox) row.findViewById(R.id.btn_check)).isChecked());
				assertEquals(i == pick ? View.VISIBLE : View.GONE, row.findViewById(R.id.tv_Default_Flag).getVisibility());
			}
		}

		View row = lv.getChildAt(0);
		assertFalse(shows(row, "删除"));
		// Starts 10 px inside the row's right edge at its vertical middle and drags 200 px left to
		// open the row's menu.
		swipe(lv, row.getWidth() - 10, row.getTop() + row.getHeight() / 2, -200);
		assertTrue(shows(row, "删除"));
		// Tapping "删除" removes row 0, so 9 rows remain and "张三1" moves to the top.
		find(row, "删除").performClick();
		idle();
		assertEquals(9, lv.getCount());
		assertEquals("张三1", text(lv.getChildAt(0), R.id.tv_Name));
	}

	@Test
	public void addressFormAddsEditsAndDeletesRows() {
		AddressListActivity a = list("shdzgl");
		ListView lv = (ListView) a.findViewById(R.id.listView_cart);
		lv.getChildAt(1).findViewById(R.id.iv_Edit).performClick();
		// The edit icon's start request is captured rather than run, then launched by hand so that
		// its intent can be replayed with the result.
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(AddAddressActivity.class.getName(), it.getComponent().getClassName());
		AddAddressActivity edit = start(AddAddressActivity.class, it);
		assertEquals("编辑收货地址", edit.tv_title.getText().toString());
		assertEquals("张三1", edit.edt_Name.getText().toString());
		assertEquals("13800000001", edit.edt_Phone.getText().toString());
		assertEquals("示例路1号101室", edit.edt_DetailAddress.getText().toString());
		assertEquals("广东省 广州市 白云区", edit.tv_SelectArea.getText().toString());
		// The sample's codes open the district list of its city at once.
		edit.tv_SelectArea.performClick();
		idle();
		View pop = edit.areaPopupWindow.getContentView();
		pop.findViewById(R.id.rb_district).performClick();
		idle();
		assertEquals("越秀区 海珠区 天河区 白云区", names((ListView) pop.findViewById(R.id.lv_city)));
		edit.edt_Name.setText("李四");
		// Saving an edited form replaces row 1 in place, so the count stays at 10.
		submit(a, it, edit, R.id.btn_save);
		assertEquals(10, lv.getCount());
		assertEquals("李四", text(row(lv, 1), R.id.tv_Name));

		// Two adds in a row, each choosing 广东省, 广州市 and 天河区 in turn; the new rows are appended at
		// positions 10 and 11, taking the count from 10 to 12.
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.btn_Add_Address).performClick();
			it = shadowOf(a).getNextStartedActivity();
			AddAddressActivity add = start(AddAddressActivity.class, it);
			assertEquals("新增收货地址", add.tv_title.getText().toString());
			assertEquals("", add.edt_Name.getText().toString());
			// An add form starts with empty fields and no area text.
			assertEquals("", add.tv_SelectArea.getText().toString());
			add.edt_Name.setText("王五" + i);
			add.edt_Phone.setText("1390000000" + i);
			add.edt_DetailAddress.setText("新路" + i + "号");
			add.tv_SelectArea.performClick();
			idle();
			ListView cities = (ListView) add.areaPopupWindow.getContentView().findViewById(R.id.lv_city);
			pick(cities, "广东省");
			pick(cities, "广州市");
			pick(cities, "天河区");
			submit(a, it, add, R.id.btn_save);
		}
		assertEquals(12, lv.getCount());
		View added = row(lv, 10);
		assertEquals("王五0", text(added, R.id.tv_Name));
		assertEquals("13900000000", text(added, R.id.tv_Phone));
		assertEquals("新路0号", text(added, R.id.tv_Address));
		// List items are JSONObjects, and choosing 天河区 stores its district code under
		// "districtId".
		assertEquals("440106", ((org.json.JSONObject) lv.getItemAtPosition(10)).optString("districtId"));

		// Reopening the appended row rebuilds the area text from its stored codes; saving changes
		// only that row, so row 10 keeps "王五0".
		row(lv, 11).findViewById(R.id.iv_Edit).performClick();
		it = shadowOf(a).getNextStartedActivity();
		edit = start(AddAddressActivity.class, it);
		assertEquals("广东省 广州市 天河区", edit.tv_SelectArea.getText().toString());
		edit.edt_Name.setText("赵六");
		submit(a, it, edit, R.id.btn_save);
		assertEquals(12, lv.getCount());
		assertEquals("王五0", text(row(lv, 10), R.id.tv_Name));
		assertEquals("赵六", text(row(lv, 11), R.id.tv_Name));

		row(lv, 10).findViewById(R.id.iv_Edit).performClick();
		it = shadowOf(a).getNextStartedActivity();
		// The form's tv_Delect button removes row 10 through the result it returns, so "赵六" moves
		// up to position 10 and 11 rows remain.
		submit(a, it, start(AddAddressActivity.class, it), R.id.tv_Delect);
		assertEquals(11, lv.getCount());
		assertEquals("赵六", text(row(lv, 10), R.id.tv_Name));
	}

	@Test
	public void areaPickerWalksProvinceCityDistrict() {
		// An empty intent opens the form in add mode, and its picker starts at the province level
		// with four entries.
		AddAddressActivity a = start(AddAddressActivity.class, new Intent());
		a.tv_SelectArea.performClick();
		idle();
		View pop = a.areaPopupWindow.getContentView();
		ListView lv = (ListView) pop.findViewById(R.id.lv_city);
		assertEquals("广东省 浙江省 江苏省 贵州省", names(lv));
		// Before a province is chosen, both the city tab and the district tab only show a toast,
		// and the list keeps the provinces.
		pop.findViewById(R.id.rb_city).performClick();
		assertEquals("您还没有选择省份", ShadowToast.getTextOfLatestToast());
		pop.findViewById(R.id.rb_district).performClick();
		assertEquals("您还没有选择省份", ShadowToast.getTextOfLatestToast());
		idle();

		// Choosing a province replaces the list with its cities.
		pick(lv, "广东省");
		assertEquals("广州市 深圳市", names(lv));
		// The district tab with no city chosen shows a toast and leaves the city list in place.
		pop.findViewById(R.id.rb_district).performClick();
		assertEquals("您还没有选择城市", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals("广州市 深圳市", names(lv));
		pick(lv, "广州市");
		assertEquals("越秀区 海珠区 天河区 白云区", names(lv));
		// Choosing a district writes "province city district" separated by single spaces into the
		// field, then dismisses the popup and clears the field that held it.
		pick(lv, "白云区");
		assertEquals("广东省 广州市 白云区", a.tv_SelectArea.getText().toString());
		assertNull(a.areaPopupWindow);
	}

	@Test
	public void citySelectShowsItsLayout() {
		// Only checks that the layout inflates with its province tab and its list.
		Activity a = start(CitySelectActivity.class, new Intent());
		assertEquals("省", ((TextView) a.findViewById(R.id.rb_province)).getText().toString());
		assertTrue(a.findViewById(R.id.lv_city) instanceof ListView);
	}
}
