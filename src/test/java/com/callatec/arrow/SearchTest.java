// Search (SearchActivity): hot row, past searches, submit, clear.
package com.callatec.arrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callatec.arrow.utils.DBUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Lets 300 ms of main-looper work run, so the hot row and saved searches are loaded.
	 */
	private static SearchActivity open() {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return a;
	}

	/** Types term into the field (the field has the focus, as after a tap) and returns the field. */
	private static EditText type(SearchActivity a, String term) {
		EditText edt = (EditText) a.findViewById(R.id.edt_Search);
		shadowOf(a).setCurrentFocus(edt);
		edt.setText(term);
		return edt;
	}

	/**
	 * Asserts that a search started the goods list and finished SearchActivity, then returns the
	 * term passed as "text".
	 */
	private static String searched(SearchActivity a) {
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsListActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(a.isFinishing());
		return it.getStringExtra("text");
	}

	/**
	 * The past-search ListView sits inside the pull-to-refresh wrapper, so its headers and footers
	 * count in positions.
	 */
	private static ListView past(SearchActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listView1)).getRefreshableView();
	}

	@Test
	public void searchFillsHotRowSavesTermListsItSearchesAgainAndClears() {
		SearchActivity a = open();
		assertEquals(10, ((AdapterView<?>) a.findViewById(R.id.lv_Ss)).getAdapter().getCount());
		// The term is entered with spaces on both sides. It is submitted and saved trimmed, as
		// 刹车片.
		type(a, " 刹车片 ");
		a.findViewById(R.id.tv_search).performClick();
		assertEquals("刹车片", searched(a));

		a = open();
		ListView list = past(a);
		// Headers and footers are excluded, leaving exactly one saved term. Its row is child 1,
		// and the same position is passed to performItemClick.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		TextView row = (TextView) list.getChildAt(1).findViewById(R.id.tv_itemName);
		assertEquals("刹车片", row.getText().toString());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("刹车片", searched(a));

		a = open();
		// Clearing empties the stored records and the shown list together.
		a.findViewById(R.id.tv_ClearLs).performClick();
		assertEquals(0, DBUtils.getRecord().size());
		list = past(a);
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void enterSubmitsRepeatedTermIsSavedOnceAndEmptyTermGoesThrough() {
		SearchActivity a = open();
		// An Enter key-down on the field submits just as the search button does.
		type(a, "刹车片").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("刹车片", searched(a));
		a = open();
		type(a, "刹车片");
		a.findViewById(R.id.tv_search).performClick();
		searched(a);
		// Searching the same term a second time adds no new record.
		assertEquals(1, DBUtils.getRecord().size());

		a = open();
		// An empty term is not rejected. It starts the goods list with "" and is stored as a
		// second record, taking the record count from 1 to 2.
		type(a, "");
		a.findViewById(R.id.tv_search).performClick();
		assertEquals("", searched(a));
		assertEquals(2, DBUtils.getRecord().size());
	}
}
