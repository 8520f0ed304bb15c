/*
 * Exercises the gesture lock: setting a pattern after login, unlocking at start, the lockout after
 * repeated errors, and changing or turning off the pattern from settings. Patterns are strings of
 * cell digits that draw turns into synthetic touches across GestureView. The saved value is read
 * from the "gesture" store under MOBILE and compared with md5 of the expected cells.
 */
package com.dalvidex.gzb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.dalvidex.gzb.activity.*;
import com.dalvidex.gzb.utils.Encoder;
import com.dalvidex.gzb.view.GestureView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock, patterns drawn as touches on the GestureView (cells 0-8 row by row). */
public class GestureTest extends AppTestCase {
	static final String MOBILE = "13800138000", INDEX = "com.dalvidex.gzb.intent.INDEX";

	/**
	 * Each digit d becomes Cell.of(d / 3, d % 3), so '5' gives (1, 2). The list's toString is then
	 * hashed, which is the form the stored value matches.
	 */
	static String md5(String cells) {
		List<GestureView.Cell> list = new ArrayList<>();
		for (char c : cells.toCharArray()) list.add(GestureView.Cell.of((c - '0') / 3, (c - '0') % 3));
		return Encoder.md5(list.toString());
	}

	/**
	 * Null when nothing is stored for MOBILE; skipping or a mismatched repeat leaves "" instead.
	 */
	static String saved() {
		return App.store("gesture").getString(MOBILE, null);
	}

	/**
	 * Touches the centre of each cell: with cell size s = width / 3, digit 5 lands at (2.5s,
	 * 1.5s). The first touch is DOWN, the rest are MOVE, and an UP follows at the last point. The
	 * view must already be laid out, or every point collapses to zero.
	 */
	static void draw(Activity a, String cells) {
		View v = a.findViewById(R.id.gv_gesture);
		float s = v.getWidth() / 3f;
		for (int i = 0; i < cells.length(); i++) {
			int c = cells.charAt(i) - '0';
			float x = s * (c % 3 + .5f), y = s * (c / 3 + .5f);
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == cells.length() - 1) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String hint(Activity a) {
		return text(a.getWindow().getDecorView(), R.id.text_hint);
	}

	/**
	 * Logs in and stores pattern 0125 for MOBILE, as if it had been set earlier.
	 */
	static void withGesture() {
		login("10001", MOBILE, "5f0a1c2e3d4b6a79");
		App.store("gesture").put(MOBILE, md5("0125")).commit();
	}

	/**
	 * Logs in through the login screen against the server and waits until the screen finishes, so
	 * its started intent can be read.
	 */
	static LoginActivity uiLogin() {
		LoginActivity l = start(LoginActivity.class);
		((EditText) l.findViewById(R.id.text_loginuser)).setText(MOBILE);
		((EditText) l.findViewById(R.id.text_loginpass)).setText("abc123");
		l.findViewById(R.id.btn_login).performClick();
		waitFor(l::isFinishing);
		return l;
	}

	@Test
	public void afterLoginSetOrSkip() throws Exception {
		login("10001", MOBILE, "5f0a1c2e3d4b6a79");
		Activity g = start(GestureActivity.class, new Intent(app, GestureActivity.class).putExtra("aim", GestureActivity.AIM_VIRGIN));
		g.findViewById(R.id.text_left).performClick(); // 跳过设置
		assertEquals(INDEX, next(g).getAction());
		// Skipping stores an empty string, not nothing.
		assertEquals("", saved());

		LoginActivity l = uiLogin();
		g = follow(l);
		assertEquals(GestureActivity.AIM_VIRGIN, g.getIntent().getIntExtra("aim", 0));
		// Three points are refused, a valid first pattern asks for a repeat, a different repeat
		// saves nothing, and a matching repeat saves the hash and opens the index.
		draw(g, "012");
		assertEquals("请至少绘制四个点", hint(g));
		draw(g, "0125");
		assertEquals("请再次绘制手势", hint(g));
		draw(g, "0124");
		assertEquals("两次手势不一致，再次绘制", hint(g));
		assertEquals("", saved());
		draw(g, "0125");
		assertEquals(md5("0125"), saved());
		assertEquals(INDEX, next(g).getAction());
		assertTrue(g.isFinishing());
	}

	@Test
	public void unlockAtStart() throws Exception {
		withGesture();
		WelcomeActivity w = start(WelcomeActivity.class);
		w.findViewById(R.id.rooter).performClick();
		Activity g = follow(w);
		assertEquals(GestureActivity.AIM_UNLOCK, g.getIntent().getIntExtra("aim", 0));
		draw(g, "0124");
		// The hint counts the wrong attempts.
		assertEquals("手势密码错误：1次", hint(g));
		draw(g, "0125");
		assertEquals(INDEX, next(g).getAction());
		assertTrue(g.isFinishing());

		// Restarted with the same unlock intent: the first back only warns, and a second back
		// finishes.
		g = start(GestureActivity.class, g.getIntent());
		g.onBackPressed();
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(g.isFinishing());
		g.onBackPressed();
		assertTrue(g.isFinishing());

		g = start(GestureActivity.class, g.getIntent());
		g.findViewById(R.id.text_right).performClick(); // 忘记手势密码
		// Forgetting the pattern removes it and logs out, then opens login.
		assertNull(saved());
		assertNull(App.userid);
		assertEquals(LoginActivity.class.getName(), next(g).getComponent().getClassName());
	}

	@Test
	public void fifthErrorLocksForFiveMinutes() {
		withGesture();
		Activity g = start(GestureActivity.class, new Intent(app, GestureActivity.class).putExtra("aim", GestureActivity.AIM_UNLOCK));
		// Four wrong patterns leave the view enabled, and the fifth triggers the lockout toast.
		for (int i = 0; i < 4; i++) draw(g, "3678");
		assertTrue(g.findViewById(R.id.gv_gesture).isEnabled());
		draw(g, "3678");
		assertEquals("错误次数超过5次，请过5分钟再尝试", ShadowToast.getTextOfLatestToast());
		// During the lockout even the correct pattern starts nothing.
		draw(g, "0125");
		assertNull(next(g));
		// At 299 seconds the view is still disabled; one more second ends the five minutes, and
		// the correct pattern opens the index.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
		assertFalse(g.findViewById(R.id.gv_gesture).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		draw(g, "0125");
		assertEquals(INDEX, next(g).getAction());
	}

	@Test
	public void fromSettings() throws Exception {
		withGesture();
		SettingsActivity s = start(SettingsActivity.class);
		CompoundButton sw = s.findViewById(R.id.sw_gesture);
		// The switch starts checked because a pattern exists, and each click writes the "use"
		// flag.
		assertTrue(sw.isChecked());
		sw.performClick();
		assertFalse(App.store("gesture").getBoolean("use", true));
		sw.performClick();
		assertTrue(App.store("gesture").getBoolean("use", false));

		s.findViewById(R.id.vg_gesturemodify).performClick();
		Activity g = follow(s);
		assertTrue(texts(g.getWindow().getDecorView()).contains("修改手势密码"));
		// Changing the pattern first asks for the current one, then takes the new pattern twice.
		draw(g, "0125");
		assertEquals("请绘制手势密码", hint(g));
		draw(g, "3678");
		draw(g, "3678");
		assertEquals(md5("3678"), saved());
		assertTrue(g.isFinishing());

		s.findViewById(R.id.vg_gesture).performClick();
		g = follow(s);
		// Turning the lock off needs the current pattern: a wrong one keeps it, and the right one
		// removes it.
		draw(g, "0125");
		assertEquals(md5("3678"), saved());
		draw(g, "3678");
		assertNull(saved());
		assertTrue(g.isFinishing());

		s.findViewById(R.id.vg_gesturemodify).performClick();
		g = follow(s);
		// With no pattern stored, the same entry opens in create mode.
		assertEquals(GestureActivity.AIM_CREATE, g.getIntent().getIntExtra("aim", 0));
		draw(g, "4578");
		draw(g, "4578");
		assertEquals(md5("4578"), saved());
		assertTrue(g.isFinishing());
	}

	@Test
	public void loginWithGestureEntersIndex() {
		withGesture();
		// With a stored pattern, login goes straight to the index, and so does changing the
		// password.
		assertEquals(INDEX, next(uiLogin()).getAction());
		PasswordActivity p = start(PasswordActivity.class);
		((EditText) p.findViewById(R.id.text_loginpass)).setText("abc123");
		((EditText) p.findViewById(R.id.text_passone)).setText("abc456");
		((EditText) p.findViewById(R.id.text_passagain)).setText("abc456");
		p.findViewById(R.id.btn_password).performClick();
		waitFor(p::isFinishing);
		assertEquals(INDEX, next(p).getAction());
	}
}
