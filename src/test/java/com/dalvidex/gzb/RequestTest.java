/*
 * Exercises the app's calls to the server in StubServer end to end: registration with an SMS code,
 * login, a booking, a password change, refusal of calls without a valid user, a network failure,
 * paging of the VIP list, the start-up dialog and the per-user summary cache. Screens are started
 * directly or reached with follow. Results are read from toasts and shown texts, and through
 * pending from the set of requests still in flight.
 */
package com.dalvidex.gzb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import static com.dalvidex.gzb.AccountTest.type;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalvidex.gzb.activity.*;
import com.dalvidex.gzb.fragment.MyInvestFragment;
import com.dalvidex.gzb.fragment.VipFragment;
import com.dalvidex.gzb.view.AdviseDialog;

import java.time.Duration;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RequestTest extends AppTestCase {

	/**
	 * Moves the main looper's clock forward by ms and runs messages posted with a delay, which the
	 * plain idle inside waitFor does not reach.
	 */
	static void pass(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String shown(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The view of the main screen's fragment of that class. */
	static View part(MainActivity m, Class<?> cls) {
		// Gives the view of the first attached fragment that is an instance of cls, or null when
		// there is none.
		for (Fragment f : m.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f.getView();
		return null;
	}

	/** Waits until the club tab's 我的VIP+ page shows that many bookings and holdings. */
	static View waitMine(MainActivity m, String count) {
		waitFor(() -> count.equals(text(part(m, MyInvestFragment.class), R.id.ytcp)));
		return part(m, MyInvestFragment.class);
	}

	/** MainActivity on the club tab. */
	static MainActivity club() {
		MainActivity m = start(MainActivity.class);
		// 100 ms of looper time are run so that the club fragments are in place before callers
		// read them.
		m.findViewById(R.id.vg_club).performClick();
		pass(100);
		return m;
	}

	@Test
	public void registerLoginBookAndChangePasswordShowInTheApp() throws Exception {
		MobileActivity m = start(MobileActivity.class, new Intent(app, MobileActivity.class).putExtra("register", true));
		type(m, R.id.text_mobile, "13600136000");
		m.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		SignupActivity s = (SignupActivity) follow(m);
		// server.smsCode gives the code that the server made for this number when the register SMS
		// was requested.
		type(s, R.id.text_code, server.smsCode("13600136000"));
		type(s, R.id.text_passone, "pw1");
		s.findViewById(R.id.btn_submit).performClick();
		waitForToast("注册成功");
		String id = App.userid;
		// The user is dropped, so the login below must get the same userid back from the password
		// alone.
		App.removeUser();
		LoginActivity l = start(LoginActivity.class);
		type(l, R.id.text_loginuser, "13600136000");
		type(l, R.id.text_loginpass, "pw1");
		l.findViewById(R.id.btn_login).performClick();
		waitForToast("登录成功");
		assertEquals(id, App.userid);
		MainActivity c = club();
		// A new user starts with no bookings or holdings.
		waitMine(c, "0个");
		c.findViewById(R.id.icon_3).performClick();
		RegistrationActivity r = (RegistrationActivity) follow(c);
		type(r, R.id.ed_qixian, "6");
		type(r, R.id.qtje, "5000");
		r.findViewById(R.id.btn_sub).performClick();
		waitForToast("提交成功");
		assertTrue(r.isFinishing());
		// The booking shows on the mine page because the server adds bookings to the held amount
		// and to the count.
		assertEquals("5,000.00 元", text(waitMine(club(), "1个"), R.id.ztbj));
		// The old password must be given, and the server then replaces the secret together with
		// the password.
		PasswordActivity p = start(PasswordActivity.class);
		type(p, R.id.text_loginpass, "pw1");
		type(p, R.id.text_passone, "pw2");
		type(p, R.id.text_passagain, "pw2");
		p.findViewById(R.id.btn_password).performClick();
		waitForToast("修改密码成功");
		// the new secret is held, and user calls made with it are answered
		waitMine(club(), "1个");
	}

	@Test
	public void userCallRefusedWithoutAuthorization() {
		start(UnionActivity.class);
		waitForToast("请先登录");
		// Reset so that the second wait cannot be met by the toast from the first start.
		ShadowToast.reset();
		login("10001", "13800138000", "0000000000000000");
		start(UnionActivity.class);
		waitForToast("请先登录");
	}

	@Test
	public void networkErrorShowsHint() {
		login("10001", "13800138000", "5f79f78897e032aa");
		// Port 1 on the loopback address serves as a port where nothing listens, so the request
		// fails to connect.
		App.API_URL = "http://127.0.0.1:1/api/";
		start(UnionActivity.class);
		waitForToast("网络连接失败，请稍后再试");
	}

	static String ids(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Items are JSON objects, and their ids joined by spaces show compactly which page the
		// list holds.
		for (int i = 0; i < lv.getCount(); i++) sb.append(((JSONObject) lv.getItemAtPosition(i)).optString("id")).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void vipItemsPageByOffset() {
		login("10001", "13800138000", "5f79f78897e032aa");
		// onCreateView and onResume both ask for the first page: every reply is waited for
		Set<Object> pending = pending();
		MainActivity c = club();
		View vip = part(c, VipFragment.class);
		ListView lv = vip.findViewById(R.id.lv_index_invest);
		// Waiting for pending to drain, as well as for 10 rows, keeps a late duplicate first-page
		// reply from landing after the checks below.
		waitFor(() -> lv.getCount() == 10 && pending.isEmpty());
		assertTrue(ids(lv).startsWith("V01 V02"));
		// one pull up at the end of the list shows the next page
		lv.setSelection(lv.getCount() - 1);
		// Selecting the last row first puts the list at its end, where the drag counts as a pull
		// up.
		pass(50);
		long t = SystemClock.uptimeMillis();
		// A drag of 100 pixels upward, from y 150 to y 50 over 100 ms, sent to the fragment's root
		// view.
		vip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
		vip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		vip.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 50, 0));
		// 1600 ms of looper time let the pull release and the load it starts run.
		pass(1600);
		waitFor(() -> pending.isEmpty());
		// The list then holds only the second page, two items, and not the first page with them
		// appended.
		assertEquals("V11 V12", ids(lv));
	}

	@Test
	public void appDialogIsPostedAndShown() {
		// Set false so the main screen asks for the dialog; the wait below passes once the app
		// sets it true again.
		App.ADVISE_STATE = false;
		MainActivity m = start(MainActivity.class);
		waitFor(() -> App.ADVISE_STATE);
		pass(100);
		// The dialog is the second fragment of the platform fragment manager.
		android.app.Fragment f = m.getFragmentManager().getFragments().get(1);
		assertTrue(f instanceof AdviseDialog);
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.rl_advise_dialog_two).getVisibility());
		assertEquals("春季理财节", text(f.getView(), R.id.tv_advise_dialog_title));
	}

	@Test
	public void cachedSummaryIsKeptPerUser() {
		login("10001", "13800138000", "5f79f78897e032aa");
		MainActivity m = start(MainActivity.class);
		m.findViewById(R.id.vg_mine).performClick();
		// The mine tab writes the summary reply to the cache, and MineInvestActivity is then
		// expected to show the cached principal.
		waitFor(() -> Cache.readObject("summary", true) != null);
		assertEquals("45,000.00元", shown(start(MineInvestActivity.class), R.id.text_zaitoubenjin));
		login("10002", "13900139000", "a148faa8d76b100a");
		String b = shown(start(MineInvestActivity.class), R.id.text_zaitoubenjin);
		// The message carries b, so a failure shows what the second user saw.
		assertFalse(b, b.contains("45,000"));
	}
}
