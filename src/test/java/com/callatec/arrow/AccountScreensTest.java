// Mine tab with login, register, authentication / about / contact, bulletins, phone dialog, messages.
package com.callatec.arrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callatec.arrow.bean.GoodsInfo;
import com.callatec.arrow.widget.TelephoneDialog;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs on Robolectric, so activities, dialogs, toasts and the main looper are simulated inside the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	static void idle(long ms) {
		// Advances the simulated main-looper clock by ms, running every task that falls due in
		// that span, including delayed posts and countdown ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		T a = Robolectric.buildActivity(type, intent).setup().get();
		// Lets main-looper tasks posted with delays of up to 400 ms run before the test touches
		// the screen.
		idle(400);
		return a;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String opened(Activity a) {
		// Each call consumes the next started intent, so calls must follow the order of the
		// clicks.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** The mine tab's view inside a started MainActivity. */
	static View mine(MainActivity main) {
		main.findViewById(R.id.tv_mine).performClick();
		idle(100);
		// Clicking the tab is what makes the fragment tagged "mine" exist and have a view.
		return main.getSupportFragmentManager().findFragmentByTag("mine").getView();
	}

	@Test
	public void mineTabLogsInOutCountsAndOpensEntries() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		View mine = mine(main);
		assertEquals("登录/注册", text(mine, R.id.tv_UserName));
		mine.findViewById(R.id.tv_UserName).performClick();
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), req.intent.getComponent().getClassName());
		// Only the low 16 bits are compared, because a request started from a support fragment
		// carries extra bits above them.
		assertEquals(20000, req.requestCode & 0xffff);

		LoginActivity login = start(LoginActivity.class, req.intent);
		((EditText) login.findViewById(R.id.edit_uid)).setText("13912345678");
		((EditText) login.findViewById(R.id.edit_psw)).setText("secret");
		login.findViewById(R.id.btn_login).performClick();
		// Valid input must finish the login screen with RESULT_OK, userMode 1 and an empty
		// headUrl.
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		Intent result = shadowOf(login).getResultIntent();
		assertEquals(1, result.getIntExtra("userMode", 0));
		assertEquals("", result.getStringExtra("headUrl"));
		// The result is handed to MainActivity by hand, since the simulated activities do not
		// route it.
		shadowOf(main).receiveResult(req.intent, shadowOf(login).getResultCode(), result);
		assertEquals("13912345678", text(mine, R.id.tv_UserName));
		View member = mine.findViewById(R.id.rl_Sjhy);
		assertEquals(View.VISIBLE, member.getVisibility());
		member.performClick();
		assertEquals(AuthenticationActivity.class.getName(), opened(main));
		// Logging out must restore the "登录/注册" placeholder and hide the row that opened
		// AuthenticationActivity.
		mine.findViewById(R.id.tv_Exit).performClick();
		assertEquals("登录/注册", text(mine, R.id.tv_UserName));
		assertEquals(View.GONE, member.getVisibility());

		assertEquals("收藏  0", text(mine, R.id.tv_Sc));
		new GoodsInfo("1", "机油滤清器", "", "滤清器", 30, 1).save();
		new GoodsInfo("1", "机油滤清器", "", "滤清器", 30, 0).save();
		new GoodsInfo("2", "雨刮片", "", "雨刮", 40, 0).save();
		// Pause and resume is the step after which the mine tab must show counts matching the rows
		// just saved.
		c.pause().resume();
		assertEquals("收藏  1", text(mine, R.id.tv_Sc));
		assertEquals("足迹  2", text(mine, R.id.tv_Zj));

		int[] ids = { R.id.iv_Message, R.id.rl_Sc, R.id.rl_Zj, R.id.layout_mine_fws, R.id.layout_mine_about };
		Class<?>[] to = { MessageCenterActivity.class, CollectActivity.class, FootMarkActivity.class,
				ContactFacilitatorActivity.class, AboutActivity.class };
		// ids and to are paired by index, so each click must open the activity at the same index.
		for (int i = 0; i < ids.length; i++) {
			mine.findViewById(ids[i]).performClick();
			assertEquals(to[i].getName(), opened(main));
		}
		int[] orders = { R.id.rl_AllOrder, R.id.rl_Dsk, R.id.rl_Dsh };
		for (int i = 0; i < orders.length; i++) {
			mine.findViewById(orders[i]).performClick();
			Intent order = shadowOf(main).getNextStartedActivity();
			assertEquals(OrderListActivity.class.getName(), order.getComponent().getClassName());
			// The three order rows must pass mode "1", "2" and "3" in this order.
			assertEquals("" + (i + 1), order.getStringExtra("mode"));
		}
		mine.findViewById(R.id.layout_mine_shdz).performClick();
		Intent address = shadowOf(main).getNextStartedActivity();
		assertEquals(AddressListActivity.class.getName(), address.getComponent().getClassName());
		assertEquals("shdzgl", address.getStringExtra("who"));
	}

	@Test
	public void phoneDialogShowsCallsClosesAndComesBackNew() {
		ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = started.get();
		// A dialog another test left open would be reused: close it first, as its close icon does.
		TelephoneDialog.createDialog(main).dismiss();
		idle(10);
		View mine = mine(main);
		mine.findViewById(R.id.layout_mine_lxkf).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The tv_Telephone text and the tel: URI of the call intent must carry the same number.
		assertTrue(d.isShowing());
		assertEquals("13000000000", text(d.getWindow().getDecorView(), R.id.tv_Telephone));
		d.findViewById(R.id.btn_Telephone).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13000000000", call.getDataString());
		d.findViewById(R.id.iv_Close).performClick();
		idle(10);
		assertFalse(d.isShowing());

		mine.findViewById(R.id.rl_Sh).performClick();
		idle(10);
		Dialog again = ShadowDialog.getLatestDialog();
		// Reopening after a close must give a new dialog, not the closed one.
		assertNotSame(d, again);
		assertTrue(again.isShowing());
		assertEquals("13000000000", text(again.getWindow().getDecorView(), R.id.tv_Telephone));

		// The activity is destroyed with the dialog open: Android removes the dialog's window with
		// no dismiss. The next screen's dialog is its own, and it calls.
		started.pause().stop().destroy();
		// Removes the dialog's window directly, as the system does when the activity is destroyed
		// with the dialog still open.
		again.getWindow().getWindowManager().removeViewImmediate(again.getWindow().getDecorView());
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		mine(next).findViewById(R.id.layout_mine_lxkf).performClick();
		Dialog fresh = ShadowDialog.getLatestDialog();
		// The new MainActivity's dialog must be a different object from the one left behind, and
		// its call button must work.
		assertNotSame(again, fresh);
		assertTrue(fresh.isShowing());
		fresh.findViewById(R.id.btn_Telephone).performClick();
		assertEquals(Intent.ACTION_CALL, shadowOf(next).getNextStartedActivity().getAction());
		fresh.findViewById(R.id.iv_Close).performClick();
		idle(10);
	}

	@Test
	public void loginButtonFollowsFieldsClearIconsAndRegisterLink() {
		LoginActivity a = start(LoginActivity.class, null);
		EditText uid = (EditText) a.findViewById(R.id.edit_uid);
		EditText psw = (EditText) a.findViewById(R.id.edit_psw);
		View ok = a.findViewById(R.id.btn_login);
		View clearPsw = a.findViewById(R.id.img_login_clear_psw);
		// The login button is enabled only while both fields hold text.
		assertFalse(ok.isEnabled());
		uid.setText("user");
		assertEquals(View.VISIBLE, a.findViewById(R.id.img_login_clear_uid).getVisibility());
		assertFalse(ok.isEnabled());
		psw.setText("pw");
		assertTrue(ok.isEnabled());
		clearPsw.performClick();
		assertEquals("", psw.getText().toString());
		// A clear icon empties its field and becomes INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, clearPsw.getVisibility());
		assertFalse(ok.isEnabled());
		a.findViewById(R.id.img_login_clear_uid).performClick();
		assertEquals("", uid.getText().toString());
		a.findViewById(R.id.tv_Register).performClick();
		assertEquals(RegisterActivity.class.getName(), opened(a));
	}

	@Test
	public void registerFieldsClearToggleCountdownAndOk() {
		RegisterActivity a = start(RegisterActivity.class, null);
		int[] fields = { R.id.edit_uid, R.id.edit_psw, R.id.edit_yzm };
		int[] clears = { R.id.img_register_clear_uid, R.id.img_register_pwd_clear_psw, R.id.img_yzm_clear_psw };
		View ok = a.findViewById(R.id.btn_Ok);
		// The check runs before each fill, so OK must stay disabled until the third field gets
		// text.
		for (int i = 0; i < fields.length; i++) {
			assertFalse(ok.isEnabled());
			((EditText) a.findViewById(fields[i])).setText("123" + i);
		}
		assertTrue(ok.isEnabled());
		for (int i = 0; i < fields.length; i++) {
			EditText field = (EditText) a.findViewById(fields[i]);
			View clear = a.findViewById(clears[i]);
			assertEquals(View.VISIBLE, clear.getVisibility());
			clear.performClick();
			assertEquals("", field.getText().toString());
			assertEquals(View.INVISIBLE, clear.getVisibility());
			// Clearing any one field disables OK, and refilling it re-enables it.
			assertFalse(ok.isEnabled());
			field.setText("9");
			assertTrue(ok.isEnabled());
		}

		EditText psw = (EditText) a.findViewById(R.id.edit_psw);
		assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
		View toggle = a.findViewById(R.id.tgbtn_show_psw);
		// The toggle switches the password field between hidden and shown text and back.
		toggle.performClick();
		assertTrue(psw.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		toggle.performClick();
		assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);

		TextView code = (TextView) a.findViewById(R.id.tv_Verification);
		code.performClick();
		idle(1000);
		// After one second the text must be a countdown in the fifties; the pattern accepts any of
		// 50 to 59, so small differences in tick timing still pass.
		assertTrue(code.getText().toString(), code.getText().toString().matches("5\\d秒后重发"));
		assertFalse(code.isEnabled());
		// Sixty more seconds passes the end of the countdown, so the original text and the enabled
		// state must be back.
		idle(60000);
		assertEquals("获取验证码", code.getText().toString());
		assertTrue(code.isEnabled());

		ok.performClick();
		assertEquals(AuthenticationActivity.class.getName(), opened(a));
	}

	@Test
	public void plainScreensShowTitleAndGoBack() {
		Object[][] screens = { { AuthenticationActivity.class, "会员认证" }, { AboutActivity.class, "关于我们" },
				{ ContactFacilitatorActivity.class, "联系服务商" } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Activity a = start((Class<Activity>) s[0], null);
			ArrayList<View> found = new ArrayList<View>();
			// findViewsWithText finds views whose text contains the title, ignoring case.
			a.getWindow().getDecorView().findViewsWithText(found, (String) s[1], View.FIND_VIEWS_WITH_TEXT);
			assertFalse(found.isEmpty());
			a.findViewById(R.id.img_back).performClick();
			// The back icon must finish each of these screens.
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void bulletinsOpenFromHomeAndList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(400);
		main.findViewById(R.id.ll_kb_more).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(BulletinActivity.class.getName(), intent.getComponent().getClassName());
		BulletinActivity a = start(BulletinActivity.class, intent);
		ListView lv = (ListView) a.findViewById(R.id.listView1);
		// The list must start with 6 rows, the first typed "公告" with contents ending in "第1期".
		assertEquals(6, lv.getCount());
		View row = lv.getChildAt(0);
		assertEquals("公告", text(row, R.id.tv_NewsType));
		assertTrue(text(row, R.id.tv_NewsContents).endsWith("第1期"));
	}

	static int rows(ListView lv) {
		// Counts only the data rows, leaving out the header and footer views that the
		// pull-to-refresh list adds.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void messagesPageAndTypePopup() {
		MessageCenterActivity m = start(MessageCenterActivity.class, null);
		ListView lv = m.mPullRefreshListView.getRefreshableView();
		int head = lv.getHeaderViewsCount();
		assertEquals(6, rows(lv));
		View row = lv.getChildAt(head);
		assertEquals("促销优惠", text(row, R.id.tv_Message_Type));
		assertFalse(text(row, R.id.tv_Message_Time).isEmpty());
		assertNotNull(((ImageView) row.findViewById(R.id.img_icon)).getDrawable());

		// A pull by -600 must append a page of 6 rows, and a pull by +600 must go back to the
		// first page.
		GoodsListTest.pull(m.mPullRefreshListView, -600);
		assertEquals(12, rows(lv));
		GoodsListTest.pull(m.mPullRefreshListView, 600);
		assertEquals(6, rows(lv));
		for (int page = 2; page <= 11; page++) {
			GoodsListTest.pull(m.mPullRefreshListView, -600);
			// Rows grow by 6 per page up to 10 pages; the eleventh pull adds nothing (min(11, 10)
			// * 6 = 60) and must show the last-page toast.
			assertEquals(Math.min(page, 10) * 6, rows(lv));
		}
		assertEquals("已经是最后一页数据", ShadowToast.getTextOfLatestToast());
		assertFalse(m.mPullRefreshListView.isRefreshing());

		TextView title = (TextView) m.findViewById(R.id.tv_Title);
		int[] ids = { R.id.btn_AllOrder, R.id.btn_WfkOrder, R.id.btn_DshOrder, R.id.btn_YwcOrder };
		String[] titles = { "全部消息", "促销优惠", "订单动态", "系统消息" };
		int on = m.getResources().getColor(R.color.btn_login_press);
		// Walks the options from last to first. Each pick must close the popup, set the title, and
		// give the press colour only to the picked button.
		for (int i = ids.length - 1; i >= 0; i--) {
			title.performClick();
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(p.isShowing());
			p.getContentView().findViewById(ids[i]).performClick();
			assertFalse(p.isShowing());
			assertEquals(titles[i], title.getText().toString());
			for (int j = 0; j < ids.length; j++) {
				Button b = (Button) p.getContentView().findViewById(ids[j]);
				assertEquals(i == j, b.getCurrentTextColor() == on);
			}
		}
	}
}
