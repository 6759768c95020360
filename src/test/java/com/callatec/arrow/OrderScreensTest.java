// Orders, order detail, comment, order commit, goods to buy, pay, pay complete.
package com.callatec.arrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callatec.arrow.adapter.OrderListAdapter;
import com.callatec.arrow.bean.InCart;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {

	/**
	 * Builds the activity from the given intent, runs it to the resumed and visible state, then
	 * lets 400 ms of main-looper work run, so list data is in place.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		return activity;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole decor view, so it also finds ids outside the content layout.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * getNextStartedActivity removes the intent it returns from the queue. Each call yields the
	 * next started activity, or null once none is left.
	 */
	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The order list's tap on order i, as the intent it starts. */
	private static Intent orderTap(int i) {
		// Each call builds a new order list in mode "1". The tap position is shifted by the header
		// count, because the ListView's positions count its headers. For example, order 3 is
		// clicked at 3 plus the header count. The returned intent is the one the detail screen is
		// started with.
		OrderListActivity list = start(OrderListActivity.class, new Intent().putExtra("mode", "1"));
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listView1)).getRefreshableView();
		lv.performItemClick(null, i + lv.getHeaderViewsCount(), 0);
		return next(list);
	}

	@Test
	public void orderListShowsOrdersAndSwitchesType() throws JSONException {
		String[] titles = { "全部订单", "待付款", "待收货", "已完成" };
		// Modes "1" to "4" map to the four titles in order. Only the title is read here, so these
		// activities are not idled.
		for (int m = 1; m <= 4; m++) {
			Activity a = Robolectric.buildActivity(OrderListActivity.class,
					new Intent().putExtra("mode", "" + m)).setup().get();
			assertEquals(titles[m - 1], text(a, R.id.tv_Title));
		}
		OrderListActivity list = start(OrderListActivity.class, new Intent().putExtra("mode", "1"));
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listView1)).getRefreshableView();
		// Header and footer views are subtracted, leaving the six orders.
		assertEquals(6, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		View row = lv.getChildAt(lv.getHeaderViewsCount());
		assertEquals("待付款", text(row, R.id.tv_OrderStatus));
		assertEquals("去支付", text(row, R.id.btn_Do));
		assertEquals("共0件", text(row, R.id.tv_AllNum));
		assertTrue(text(row, R.id.tv_Price).contains("12.5"));
		// The first order is pending. Its goods area holds five child views, while its count line
		// reads 共0件.
		assertEquals(5, ((ViewGroup) row.findViewById(R.id.lv_Cp)).getChildCount());
		assertEquals("去评价", text(lv.getChildAt(lv.getHeaderViewsCount() + 1), R.id.btn_Do));
		// A row reused for an order of another status, a cancelled one, shows 查看, not 去支付.
		JSONArray orders = new JSONArray().put(new JSONObject().put("orderStatus", "待付款"))
				.put(new JSONObject().put("orderStatus", "已取消"));
		// Position 1 is rendered into the view made for position 0, as the ListView does when it
		// recycles rows. The adapter must reset the button text on reuse: a cancelled order gets
		// 查看, not the 去支付 left from the pending row.
		OrderListAdapter adapter = new OrderListAdapter(list, orders, null);
		assertEquals("查看", text(adapter.getView(1, adapter.getView(0, null, lv), lv), R.id.btn_Do));

		// Tapping the title opens the filter popup. A choice sets the title and colours only the
		// chosen button with btn_login_press. The popup is dismissed afterwards.
		list.findViewById(R.id.tv_Title).performClick();
		assertTrue(list.orderPopupWindow.isShowing());
		Button wfk = (Button) list.popupWindow_view.findViewById(R.id.btn_WfkOrder);
		wfk.performClick();
		assertEquals("待付款", text(list, R.id.tv_Title));
		int red = list.getResources().getColor(R.color.btn_login_press);
		assertEquals(red, wfk.getCurrentTextColor());
		assertFalse(red == ((Button) list.popupWindow_view.findViewById(R.id.btn_AllOrder)).getCurrentTextColor());
		assertFalse(list.orderPopupWindow.isShowing());
		list.findViewById(R.id.tv_Title).performClick();
		list.popupWindow_view.findViewById(R.id.btn_YwcOrder).performClick();
		assertEquals("已完成", text(list, R.id.tv_Title));

		// After the filter changes, the row at header count plus 3 still starts
		// OrderDetailActivity. Its jsonData carries JG100000003, the same number that orderTap(3)
		// yields below.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 3, 0);
		Intent it = next(list);
		assertEquals(OrderDetailActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(it.getStringExtra("jsonData").contains("JG100000003"));
	}

	@Test
	public void orderDetailFollowsStatus() {
		// Order 0 is pending. It offers pay and cancel, shows the time block and hides logistics.
		Activity pending = start(OrderDetailActivity.class, orderTap(0));
		assertEquals("去支付", text(pending, R.id.btn_Do));
		assertEquals("取消订单", text(pending, R.id.btn_Cancel));
		assertEquals(View.VISIBLE, pending.findViewById(R.id.ll_Time).getVisibility());
		assertEquals(View.GONE, pending.findViewById(R.id.rl_Wl).getVisibility());

		// Order 3 awaits receipt. Cancel is gone, and logistics is shown with its status line.
		Activity receiving = start(OrderDetailActivity.class, orderTap(3));
		assertEquals("JG100000003", text(receiving, R.id.tv_Order_Number));
		assertEquals("确认收货", text(receiving, R.id.btn_Do));
		assertEquals(View.GONE, receiving.findViewById(R.id.btn_Cancel).getVisibility());
		assertEquals(View.VISIBLE, receiving.findViewById(R.id.rl_Wl).getVisibility());
		assertEquals("正在配货中", text(receiving, R.id.tv_Wl_Status));

		// Order 1 is completed. Its 去评价 button starts CommentActivity.
		Activity done = start(OrderDetailActivity.class, orderTap(1));
		assertEquals("去评价", text(done, R.id.btn_Do));
		done.findViewById(R.id.btn_Do).performClick();
		assertEquals(CommentActivity.class.getName(), next(done).getComponent().getClassName());
	}

	@Test
	public void commentRatingsToast() {
		Activity a = start(CommentActivity.class, new Intent());
		assertEquals(10, ((ViewGroup) a.findViewById(R.id.lv_Cp)).getChildCount());
		int[] rows = { R.id.item_Comment_1, R.id.item_Comment_2, R.id.item_Comment_3 };
		String[] names = { "商品包装", "配送速度", "服务态度" };
		for (int i = 0; i < 3; i++) {
			View row = a.findViewById(rows[i]);
			assertEquals(names[i], text(row, R.id.tv_DfName));
			((RatingBar) row.findViewById(R.id.ratingbar_Indicator)).setRating(i + 2);
			assertEquals(names[i] + ":" + (i + 2) + ".0", ShadowToast.getTextOfLatestToast());
		}
		// The pay and delivery rows open their popups, and a choice shows in the row.
		int[][] choices = { { R.id.rl_BuyMode, R.id.tv_BuyMode }, { R.id.rl_Ps, R.id.tv_Ps } };
		String[] picked = { "货到付款", "上门自提" };
		for (int i = 0; i < 2; i++) {
			a.findViewById(choices[i][0]).performClick();
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// Both popups use the same rb_hdfk id, but the label it puts in the row differs: 货到付款
			// for payment and 上门自提 for delivery.
			p.getContentView().findViewById(R.id.rb_hdfk).performClick();
			assertFalse(p.isShowing());
			assertEquals(picked[i], text(a, choices[i][1]));
		}
	}

	@Test
	public void orderCommitChoosesPayModeAndCommits() {
		OrderCommitActivity a = start(OrderCommitActivity.class, new Intent());
		assertEquals(10, ((ViewGroup) a.findViewById(R.id.lv_Cp)).getChildCount());

		a.findViewById(R.id.rl_BuyMode).performClick();
		View pop = a.buyModePopupWindow.getContentView();
		RadioButton online = (RadioButton) pop.findViewById(R.id.rb_zxzf);
		RadioButton cash = (RadioButton) pop.findViewById(R.id.rb_hdfk);
		// Online payment is checked before any choice is made.
		assertTrue(online.isChecked());
		cash.performClick();
		assertTrue(cash.isChecked());
		assertFalse(online.isChecked());
		assertEquals("货到付款", text(a, R.id.tv_BuyMode));
		// Choosing a mode dismisses the popup and nulls the field. This is why buyModePopupWindow
		// is read again after reopening.
		assertNull(a.buyModePopupWindow);
		a.findViewById(R.id.btn_Commit).performClick();
		// With cash on delivery chosen, commit only toasts and starts no activity.
		assertEquals("货到付款功能 暂时不开放！", ShadowToast.getTextOfLatestToast());
		assertNull(next(a));

		a.findViewById(R.id.rl_BuyMode).performClick();
		pop = a.buyModePopupWindow.getContentView();
		// The rebuilt popup checks the mode chosen last, not the online default.
		assertTrue(((RadioButton) pop.findViewById(R.id.rb_hdfk)).isChecked());
		pop.findViewById(R.id.rb_zxzf).performClick();
		assertEquals("在线支付", text(a, R.id.tv_BuyMode));
		a.findViewById(R.id.btn_Commit).performClick();
		assertEquals(OrderPayActivity.class.getName(), next(a).getComponent().getClassName());

		a.findViewById(R.id.ll_Address).performClick();
		Intent it = next(a);
		assertEquals(AddressListActivity.class.getName(), it.getComponent().getClassName());
		// The address list is opened with who set to "xzshdz".
		assertEquals("xzshdz", it.getStringExtra("who"));
		Activity list = start(AddressListActivity.class, it);
		((ListView) list.findViewById(R.id.listView_cart)).performItemClick(null, 2, 0);
		assertTrue(list.isFinishing());
		// receiveResult looks up the request code from the original intent and delivers the list's
		// result code and data to the commit screen.
		shadowOf(a).receiveResult(it, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// The name line reads 收货人：, the name, two spaces, then the phone. The address line joins
		// its parts with spaces and ends with " >".
		assertEquals("收货人：张三2  13800000002", text(a, R.id.tv_Name));
		assertEquals("广东省 广州市 白云区 示例路1号101室 >", text(a, R.id.tv_Address));
		a.findViewById(R.id.ll_Add_New_Address).performClick();
		assertEquals(AddAddressActivity.class.getName(), next(a).getComponent().getClassName());
		a.findViewById(R.id.rl_OrderList).performClick();
		assertEquals(BuyListActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void buyListShowsCartGoods() {
		// Both cart rows are saved before the screen starts, so it reads them at creation. The
		// first row shows price 88.5 and quantity x3, and the rows come out in save order.
		new InCart("7", "刹车片", "", "1", 88.5, 0, 3).save();
		new InCart("8", "雨刮器", "", "1", 20, 0, 1).save();
		Activity a = start(BuyListActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.listView1);
		assertEquals(2, lv.getCount());
		View row = lv.getChildAt(0);
		assertEquals("刹车片", text(row, R.id.tv_goods_name));
		assertTrue(text(row, R.id.tv_goods_price).contains("88.5"));
		assertEquals("x3", text(row, R.id.tv_Goods_Num));
		assertEquals("雨刮器", text(lv.getChildAt(1), R.id.tv_goods_name));
	}

	@Test
	public void orderPaySwitchesMethodAndPays() {
		Activity a = start(OrderPayActivity.class, new Intent());
		// The two pay methods exclude each other. The rb_Wxzf button is checked at start, and each
		// click moves the check to the clicked button.
		RadioButton scan = (RadioButton) a.findViewById(R.id.rb_Wxzf);
		RadioButton bank = (RadioButton) a.findViewById(R.id.rb_Zfb);
		assertTrue(scan.isChecked());
		bank.performClick();
		assertTrue(bank.isChecked());
		assertFalse(scan.isChecked());
		scan.performClick();
		assertTrue(scan.isChecked());
		assertFalse(bank.isChecked());
		a.findViewById(R.id.btn_Pay).performClick();
		assertEquals(PayComplateActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void payCompleteOpensOrderOrHome() {
		Activity a = start(PayComplateActivity.class, new Intent());
		// The intent from 查看订单 opens a completed order, JG10000000, whose action button is 去评价.
		a.findViewById(R.id.btn_OpenOrder).performClick();
		Activity detail = start(OrderDetailActivity.class, next(a));
		assertEquals("JG10000000", text(detail, R.id.tv_Order_Number));
		assertEquals("已完成", text(detail, R.id.tv_Order_Status));
		assertEquals("去评价", text(detail, R.id.btn_Do));

		// 返回首页 starts MainActivity and finishes the pay-complete screen.
		a.findViewById(R.id.btn_OpenFirstPage).performClick();
		assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
