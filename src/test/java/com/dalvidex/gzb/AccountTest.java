/*
 * Drives the account screens under Robolectric: login, registration, password reset and change,
 * username change and the gates that send a visitor to login. Each test types into fields by id,
 * clicks, waits for the toast the reply brings, then checks the user kept in App and the screen
 * started next. Login with 13800138000 and abc123 yields user 10001.
 */
package com.dalvidex.gzb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.dalvidex.gzb.activity.*;
import com.dalvidex.gzb.utils.Tools;
import com.dalvidex.gzb.view.LoadingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestCase {

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The class of the screen the activity started last. */
	static String opened(Activity a) {
		return next(a).getComponent().getClassName();
	}

	/**
	 * Each call starts a new login screen, so no typed text carries over from an earlier attempt.
	 */
	static LoginActivity tryLogin(String user, String pass) {
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.text_loginuser, user);
		type(a, R.id.text_loginpass, pass);
		click(a, R.id.btn_login);
		return a;
	}

	@Test
	public void loginHoldsUserAcrossRestartAndGoesOn() throws Exception {
		// Cleared first so the next assertion proves this login started push.
		PushManager.started = false;
		LoginActivity a = tryLogin("13800138000", "abc123");
		assertTrue(PushManager.started);
		a.getSupportFragmentManager().executePendingTransactions();
		// The loading dialog is looked up by the empty tag it is added under.
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("") instanceof LoadingDialog);
		waitForToast("登录成功");
		assertEquals("10001", App.userid);
		Intent i = next(a);
		assertEquals(GestureActivity.class.getName(), i.getComponent().getClassName());
		// The gesture screen is opened with AIM_VIRGIN in its aim extra.
		assertEquals(GestureActivity.AIM_VIRGIN, i.getIntExtra("aim", 0));
		assertTrue(a.isFinishing());
		// the app restarts: App.onCreate restores the stored user
		App.userid = App.mobile = App.secret = null;
		App.instance.onCreate();
		assertEquals("10001", App.userid);
		assertEquals("5f79f78897e032aa", App.secret);
	}

	@Test
	public void loginChecksInputAndShowsServerRefusal() {
		// Dashes make the number invalid, so it is refused on the device.
		LoginActivity a = tryLogin("138-0013-8000", "abc123");
		assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());
		type(a, R.id.text_loginuser, "13800138000");
		type(a, R.id.text_loginpass, "  ");
		click(a, R.id.btn_login);
		assertEquals("登录密码不能为空", ShadowToast.getTextOfLatestToast());
		a.getSupportFragmentManager().executePendingTransactions();
		// Refused input sends no request, so no loading dialog was added.
		assertNull(a.getSupportFragmentManager().findFragmentByTag(""));
		type(a, R.id.text_loginpass, "wrong1");
		click(a, R.id.btn_login);
		// A wrong password gets the server's refusal: no user is stored and the screen stays.
		waitForToast("用户名或密码错误");
		assertNull(App.userid);
		assertFalse(a.isFinishing());
		click(a, R.id.text_register);
		Intent i = next(a);
		assertEquals(MobileActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("register", false));
		click(a, R.id.text_forget);
		// The default here is true, so passing shows the forget path sets register to false.
		assertFalse(next(a).getBooleanExtra("register", true));
		click(a, R.id.icon_close);
		assertTrue(a.isFinishing());
	}

	@Test
	public void registerChecksNumberAndCode() throws Exception {
		MobileActivity m = start(MobileActivity.class, new Intent(app, MobileActivity.class).putExtra("register", true));
		// Ten digits, a leading 2 and a letter each fail the format check; the toast is reset so
		// each round reads its own.
		for (String bad : new String[] {"1380013800", "23800138000", "1380013800a"}) {
			type(m, R.id.text_mobile, bad);
			click(m, R.id.btn_submit);
			assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		type(m, R.id.text_mobile, "13800138000");
		click(m, R.id.btn_submit);
		// An already registered number is refused and no screen opens.
		waitForToast("该手机号已注册");
		assertNull(next(m));
		type(m, R.id.text_mobile, "13600136000");
		click(m, R.id.btn_submit);
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		SignupActivity s = (SignupActivity) follow(m);
		// Picks whichever of two codes differs from the one sent, so this code is surely wrong.
		type(s, R.id.text_code, "000000".equals(server.smsCode("13600136000")) ? "111111" : "000000");
		type(s, R.id.text_passone, "pw1");
		click(s, R.id.btn_submit);
		waitForToast("验证码错误");
		assertNull(App.userid);
		type(s, R.id.text_code, server.smsCode("13600136000"));
		click(s, R.id.btn_submit);
		waitForToast("注册成功");
		assertEquals("13600136000", App.mobile);
		// Registration stores the new user and goes on to the gesture screen.
		assertEquals(GestureActivity.class.getName(), opened(s));
	}

	@Test
	public void resetPasswordThenOnlyNewOneLogsIn() throws Exception {
		LoginActivity l = start(LoginActivity.class);
		click(l, R.id.text_forget);
		MobileActivity m = (MobileActivity) follow(l);
		type(m, R.id.text_mobile, "13600136000");
		click(m, R.id.btn_submit);
		// The reset path refuses the opposite case, a number that is not registered.
		waitForToast("该手机号未注册");
		type(m, R.id.text_mobile, "13900139000");
		click(m, R.id.btn_submit);
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		SignupActivity s = (SignupActivity) follow(m);
		type(s, R.id.text_code, server.smsCode("13900139000"));
		type(s, R.id.text_passone, "newpw9");
		click(s, R.id.btn_submit);
		waitForToast("密码已重置");
		// A reset logs the user in too; after logging out, the old password fails and only the new
		// one works.
		assertEquals("10002", App.userid);
		App.removeUser();
		tryLogin("13900139000", "abc123");
		waitForToast("用户名或密码错误");
		tryLogin("13900139000", "newpw9");
		waitForToast("登录成功");
	}

	@Test
	public void changePassword() {
		login("10001", "13800138000", "5f79f78897e032aa");
		PasswordActivity p = start(PasswordActivity.class);
		android.view.View btn = p.findViewById(R.id.btn_password);
		// The button stays off until all three fields hold text.
		assertFalse(btn.isEnabled());
		// the old password once, the new one twice
		type(p, R.id.text_passone, "new456");
		type(p, R.id.text_passagain, "new457");
		assertFalse(btn.isEnabled());
		type(p, R.id.text_loginpass, "abc124");
		assertTrue(btn.isEnabled());
		btn.performClick();
		// The two new entries differ, which is caught before any request.
		assertEquals("两次输入的登录密码不一致", ShadowToast.getTextOfLatestToast());
		type(p, R.id.text_passagain, "new456");
		btn.performClick();
		waitForToast("原密码错误");
		// After the refusal both fields are expected empty, and the button is off again.
		assertEquals("", RequestTest.shown(p, R.id.text_passone) + RequestTest.shown(p, R.id.text_loginpass));
		assertFalse(btn.isEnabled());
		type(p, R.id.text_loginpass, "abc123");
		type(p, R.id.text_passone, "new456");
		type(p, R.id.text_passagain, "new456");
		btn.performClick();
		waitForToast("修改密码成功");
		// A changed password gives a new secret, and the stored user holds the same one.
		assertNotEquals("5f79f78897e032aa", App.secret);
		assertEquals(App.secret, App.store("user").getString("secret"));
		assertEquals(GestureActivity.class.getName(), opened(p));
		App.removeUser();
		tryLogin("13800138000", "new456");
		waitForToast("登录成功");
	}

	@Test
	public void loginFailingOnTheNetworkClosesItsDialogWhichTurnsWithTheScreen() throws Exception {
		// Kept so the second round can point back at the working server.
		String api = App.API_URL;
		serverUnreachable();
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		type(c.get(), R.id.text_loginuser, "13800138000");
		type(c.get(), R.id.text_loginpass, "abc123");
		click(c.get(), R.id.btn_login);
		waitForToast("网络连接失败，请稍后再试");
		c.get().getSupportFragmentManager().executePendingTransactions();
		assertNull(c.get().getSupportFragmentManager().findFragmentByTag(""));
		// the screen turns before the reply, failed or not: the dialog is made anew with its words
		for (String[] step : new String[][] {{App.API_URL, "网络连接失败，请稍后再试"}, {api, "登录成功"}}) {
			App.API_URL = step[0];
			ShadowToast.reset();
			App.queue().stop(); // a slow network holds the reply
			click(c.get(), R.id.btn_login);
			c.get().getSupportFragmentManager().executePendingTransactions();
			// Rebuilds the activity, as a rotation would, while the reply is held.
			c.recreate();
			LoadingDialog d = (LoadingDialog) c.get().getSupportFragmentManager().findFragmentByTag("");
			// The re-created dialog still shows the login wording.
			assertEquals("登录...", text(d.getView(), R.id.tv_loading_dialog_msg));
			App.queue().start();
			waitForToast(step[1]);
		}
	}

	@Test
	public void usernameAllowsLettersDigitsChinese() {
		login("10001", "13800138000", "5f79f78897e032aa");
		UsernameActivity u = start(UsernameActivity.class);
		// An empty name, a space and punctuation are each refused, and the screen stays open.
		for (String bad : new String[] {"", "ab c", "张三!"}) {
			type(u, R.id.et_username, bad);
			click(u, R.id.btn_submit);
			assertEquals("用户名只能由字母和数字中文组成", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			assertFalse(u.isFinishing());
		}
		// Chinese, letters and digits mixed are accepted, and the screen closes on success.
		type(u, R.id.et_username, "张三abc9");
		click(u, R.id.btn_submit);
		waitForToast("用户名修改成功");
		assertTrue(u.isFinishing());
	}

	@Test
	public void loginGates() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// With no user stored the gate reports that login is needed.
		assertTrue(Tools.judgeEntryLogin(a));
		App.StartLogin(a, false);
		assertEquals(LoginActivity.class.getName(), opened(a));
		assertEquals(LoginActivity.class.getName(), opened(a));
		// StartLogin with false opens login but keeps the calling screen.
		assertFalse(a.isFinishing());
		App.askLogin(a, true);
		// askLogin asks first: nothing opens until the dialog's positive button is pressed, and
		// with true the caller then finishes.
		assertNull(next(a));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("请先登录"));
		d.findViewById(R.id.dialog_pos).performClick();
		assertEquals(LoginActivity.class.getName(), opened(a));
		assertTrue(a.isFinishing());
		login("10001", "13800138000", "5f79f78897e032aa");
		Activity b = Robolectric.buildActivity(Activity.class).setup().get();
		// A logged-in user passes the gate and nothing is opened.
		assertFalse(Tools.judgeEntryLogin(b));
		assertNull(next(b));
		// a forgotten user stays forgotten after a restart
		App.removeUser();
		App.instance.onCreate();
		assertNull(App.userid);
	}
}
