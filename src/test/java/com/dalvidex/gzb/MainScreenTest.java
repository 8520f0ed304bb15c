/*
 * Covers the welcome delay, the main screen's tabs and top bar, the ad and update dialogs, the
 * permission request, refreshing, back-to-exit, the banner's auto turn, offline copies and
 * IndexActivity. Static helpers find views inside nested fragments, build adapter rows, read texts
 * and colours, and report what an activity opened. Network and refresh paths are driven by cutting
 * the connection, pointing requests at a closed port, or calling the refresh listener by
 * reflection. Asynchronous replies are awaited with waitFor, and timers are run with idle.
 */
package com.dalvidex.gzb;

import static com.dalvidex.gzb.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.Color;
import android.net.*;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.*;
import android.widget.*;
import com.dalvidex.gzb.activity.*;
import com.dalvidex.gzb.fragment.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Welcome, the main screen and its tabs, IndexActivity. Its helpers serve MineTest too. */
public class MainScreenTest extends AppTestCase {

	/**
	 * These statics can keep values from an earlier test in the same run, so they are reset before
	 * each test.
	 */
	@Before
	public void statics() throws Exception {
		App.ADVISE_STATE = false;
		set(MainActivity.class, "isExit", false);
	}

	/**
	 * Only for static fields: the null receiver is ignored when the field is static.
	 */
	static void set(Class<?> c, String f, Object v) throws Exception {
		Field x = c.getDeclaredField(f);
		x.setAccessible(true);
		x.set(null, v);
	}

	/**
	 * The time is in seconds: 0.1 becomes 100 ms of main-looper time.
	 */
	static void idle(double s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (s * 1000)));
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String opened(Activity a) {
		Intent i = next(a);
		// Gives the url extra if there is one; otherwise it gives the class name after the last
		// dot, e.g. "LoginActivity"; it gives null if nothing was started.
		return i == null ? null : i.hasExtra("url") ? i.getStringExtra("url") : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	static View root(Object o) {
		return o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
	}

	static String of(Object o, int... ids) {
		String s = "";
		for (int id : ids) s += (s.isEmpty() ? "" : "|") + text(root(o), id);
		return s;
	}

	static int color(Object o, int id) {
		return ((TextView) root(o).findViewById(id)).getCurrentTextColor();
	}

	static Adapter ad(View list) {
		return ((AbsListView) list).getAdapter();
	}

	/**
	 * Builds a fresh row from the adapter each call rather than reading a displayed child.
	 */
	static View row(View list, int i) {
		return ad(list).getView(i, null, (ViewGroup) list);
	}

	static int count(View list) {
		return ad(list).getCount();
	}

	/**
	 * Walks the fragments breadth-first, appending each fragment's children to the same list. It
	 * returns the view of the first instance of c, or null.
	 */
	static View fv(FragmentActivity a, Class<?> c) {
		List<Fragment> all = new ArrayList<>(a.getSupportFragmentManager().getFragments());
		for (int i = 0; i < all.size(); i++) {
			if (c.isInstance(all.get(i))) return all.get(i).getView();
			all.addAll(all.get(i).getChildFragmentManager().getFragments());
		}
		return null;
	}

	/** What the layout calls when pulled down. */
	static void refresh(View layout) throws Exception {
		// The pull listener is only reachable through the support library's private field.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
	}

	/** Lays the list out whole so its end shows; then its scroll settles, or a finger pulls the layout up. */
	static void end(View g) {
		// An exact 480 by 40000 layout gives every row room, so the end of the list is laid out. A
		// list is then told its scroll went idle (state 0). Any other view gets a DOWN at y 400
		// and an UP at y 100, a 300 px upward pull.
		g.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
		g.layout(0, 0, 480, 40000);
		if (g instanceof AbsListView) ((AbsListView.OnScrollListener) g).onScrollStateChanged((AbsListView) g, 0);
		else for (int y : new int[] { 400, 100 }) g.dispatchTouchEvent(MotionEvent.obtain(0, 0, y < 300 ? 1 : 0, 10, y, 0));
	}

	static void offline() {
		// No active network info makes the app see itself as offline.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	static void user1() {
		login("10001", "13800138000", "5f79f78897e032aa");
	}

	/**
	 * Opaque ARGB text colours for the selected and unselected tabs.
	 */
	static final int BLUE = 0xff1e9ff8, GRAY = 0xff999999;

	@Test
	public void welcome() throws Exception {
		// a user who leaves within the two seconds is not taken on; back, the wait starts anew
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Stopping before the two seconds end cancels the move on, and after resuming, a full two
		// seconds lead to MainActivity.
		c.pause().stop();
		idle(2);
		assertNull(next(c.get()));
		c.restart().start().resume();
		idle(2);
		Activity w = c.get();
		assertTrue(follow(w) instanceof MainActivity);
		user1();
		// With a stored pattern, tapping rooter opens the gesture screen; substring(10) drops
		// ".activity.", and aim 2 is the unlock mode.
		App.store("gesture").put("13800138000", com.dalvidex.gzb.utils.Encoder.md5("1235789")).commit();
		click(w = start(WelcomeActivity.class), rooter);
		Intent i = next(w);
		assertEquals("GestureActivity2", i.getComponent().getShortClassName().substring(10) + i.getIntExtra("aim", 0));
	}

	@Test
	public void tabBarAndTopBar() {
		user1();
		MainActivity m = start(MainActivity.class);
		click(m, vg_invest);
		assertEquals("\ue626|\ue61c", of(m, icom_invest, icon_home));
		// The two colours are summed: invest is selected, home is not.
		assertEquals(BLUE + GRAY, color(m, text_invest) + color(m, text_home));
		// icon_right depends on the tab: on invest it opens the balance screen, and on home it
		// shows a popup.
		click(m, icon_right);
		assertEquals("MybalanceActivity", opened(m));
		click(m, vg_home);
		click(m, icon_right);
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		click(m, vg_club);
		// A resolve entry for the dial intent lets icon_1 start it.
		ResolveInfo r = new ResolveInfo();
		r.activityInfo = new ActivityInfo();
		r.activityInfo.packageName = r.activityInfo.name = "dial";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-123-4567")), r);
		click(m, icon_1);
		assertEquals(Intent.ACTION_DIAL, next(m).getAction());
		click(m, icon_3);
		assertEquals("RegistrationActivity", opened(m));
		click(m, vg_mine);
		// The mine tab masks the middle of the mobile number.
		assertEquals("138****8000", of(m, text_title));
		click(m, rl_mine_set);
		assertEquals("SettingsActivity", opened(m));
	}

	@Test
	public void adDialog() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// the screen turns with the offer shown: the offer is made anew with its words
		String words = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		c.recreate();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(words, texts(d.getWindow().getDecorView()));
		// asking again does not start another queue's threads
		int threads = Thread.activeCount(), shown = ShadowDialog.getShownDialogs().size();
		// Three more requests must reuse the existing queue, so the thread count does not rise.
		for (int i = 0; i < 3; i++) c.get().requestServer();
		assertTrue(Thread.activeCount() <= threads);
		// their offers come before the next one is looked at
		waitFor(() -> ShadowDialog.getShownDialogs().size() == shown + 3);
		// Tapping the ad image opens its link and closes the dialog.
		d.findViewById(iv_advise_dialog_two_bg).performClick();
		assertEquals("https://www.example.com/activity/spring", opened(c.get()));
		assertFalse(d.isShowing());
		MainActivity m = start(MainActivity.class);
		// An update-type reply shows the update dialog, whose confirm opens the apk url as intent
		// data.
		m.onSuccess("{result:true,data:{url:'http://h/a.apk',message:'',title:'',type:'update',img:'',buttonimg:''}}");
		idle(0.1);
		Dialog u = ShadowDialog.getLatestDialog();
		u.findViewById(btn_advise_dialog_confirm).performClick();
		assertEquals("http://h/a.apk", next(m).getDataString());
		c.destroy();
		start(MainActivity.class);
		// After the first home screen is destroyed, a new one shows a dialog other than the update
		// dialog, and its cancel closes it.
		waitFor(() -> ShadowDialog.getLatestDialog() != u);
		ShadowDialog.getLatestDialog().findViewById(iv_advise_dialog_two_cancel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void permissions() {
		shadowOf(app).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		MainActivity m = start(MainActivity.class);
		// A denied storage permission makes MainActivity start PermissionsActivity.
		Intent ask = next(m);
		for (int result : new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED }) {
			Activity p = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
			p.onRequestPermissionsResult(0, shadowOf(p).getLastRequestedPermission().requestedPermissions, new int[] { result });
			if (result != 0) ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle(0.1);
			assertTrue(p.isFinishing());
			// PERMISSION_DENIED is -1, so the result code is 1 when denied and 0 when granted;
			// when denied, the alert's negative button is clicked first.
			assertEquals(-result, shadowOf(p).getResultCode());
		}
		// Result code 1 from the permission screen finishes the main screen.
		shadowOf(m).receiveResult(ask, 1, null);
		assertTrue(m.isFinishing());
	}

	@Test
	public void homeTab() throws Exception {
		MainActivity m = start(MainActivity.class);
		View list = m.findViewById(lv_index_invest);
		ViewGroup dots = (ViewGroup) m.findViewById(vp_dotter), banner = (ViewGroup) m.findViewById(vp_banner);
		// Waits for three rows, three dots and the first banner image, all from separate replies.
		waitFor(() -> count(list) == 3 && dots.getChildCount() == 3 && ((ImageView) banner.getChildAt(0)).getDrawable() != null);
		assertEquals("7.20%|30天|349,000.00|正在募集", of(row(list, 0), text_rate, text_period, text_left, text_corner));
		assertEquals("正在转让", text(row(list, 2), text_corner));
		row(list, 0).performClick();
		assertEquals("P1001", next(m).getStringExtra("id"));
		int web = 0; // every ad opens its link
		// A banner click adds one only if it started something.
		for (int i = 0; i < banner.getChildCount(); i++, web += opened(m) != null ? 1 : 0) banner.getChildAt(i).performClick();
		assertEquals(3, web);
		// The union entry opens login until a user is logged in.
		click(m, vg_index_union);
		assertEquals("LoginActivity", opened(m));
		user1();
		click(m, vg_index_union);
		assertEquals("UnionActivity", opened(m));
		View dot = dots.getChildAt(0);
		// A refresh rebuilds the dots, so the first dot becomes a new view.
		refresh(m.findViewById(re_main));
		waitFor(() -> dots.getChildAt(0) != dot && ad(list).getItem(0) != null);
	}

	@Test
	public void investTab() throws Exception {
		MainActivity m = start(MainActivity.class);
		click(m, vg_invest);
		View list = m.findViewById(listview_market);
		// The invest tab loads six products, and row 3 is P1004.
		waitFor(() -> count(list) == 6);
		Object o = ad(list).getItem(0);
		row(list, 3).performClick();
		assertEquals("P1004", next(m).getStringExtra("id"));
		refresh(fv(m, MarketFragment.class));
		// After the refresh, the adapter holds new item objects.
		waitFor(() -> ad(list).getItem(0) != o);
	}

	@Test
	public void clubTab() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		click(m, vg_club);
		click(m, text_login);
		assertEquals("LoginActivity", opened(m));
		user1();
		c.pause().stop().restart().start().resume(); // back from the login screen
		idle(0.1);
		View club = fv(m, ClubFragment.class), vip = fv(m, VipFragment.class), mine = fv(m, MyInvestFragment.class);
		View vips = vip.findViewById(lv_index_invest);
		// Waits for the club totals, ten member rows and the invested amount, all loaded after
		// login.
		waitFor(() -> "100,000.00|495.00".equals(of(club, text_zongzichan, text_leijishouyi)) && count(vips) == 10
				&& "80,000.00 元".equals(text(mine, ztbj)));
		row(vips, 0).performClick();
		assertEquals("V01", next(m).getStringExtra("id"));
		mine.findViewById(vg_ex_score).performClick();
		assertEquals("CastProActivity", opened(m));
		ArrayList<View> tab = new ArrayList<>();
		// The rank tab is found by its label text.
		club.findViewsWithText(tab, "俱乐部排名", View.FIND_VIEWS_WITH_TEXT);
		tab.get(0).performClick();
		idle(1);
		View rank = fv(m, RankFragment.class).findViewById(lv_index_invest);
		waitFor(() -> count(rank) == 3);
		// The first rank row shows its icon in #ffcc00 and a masked mobile number.
		assertEquals("\ue66f" + Color.parseColor("#ffcc00"), text(row(rank, 0), label_ratio) + color(row(rank, 0), label_ratio));
		assertEquals("139****9000", text(row(rank, 0), label_period));
	}

	@Test
	public void explorerTab() throws Exception {
		user1();
		MainActivity m = start(MainActivity.class);
		click(m, vg_explorer);
		View grid = m.findViewById(gv_gridview);
		// The explorer grid has nine cells, and cell 1's text and icon colour come from its entry.
		waitFor(() -> count(grid) == 9);
		View cell = row(grid, 1);
		assertEquals("邀请好友|" + com.dalvidex.gzb.utils.IconFont.getIcon("yaoqinghaoyou"), of(cell, ex_name, ex_icon));
		assertEquals(Color.parseColor("#e94b35"), color(cell, ex_icon));
		cell.performClick();
		assertEquals("MineInviteActivity", opened(m));
		row(grid, 0).performClick();
		assertEquals(App.APP_URL + "mine/pm", opened(m));
		// the screen turns before any entries came: it asks again
		String api = App.API_URL;
		// Pointing at a closed port makes every request fail. The listener is registered before
		// the new screen queues anything, so the wait passes only once each of those requests has
		// finished. After the URL is restored, the recreated screen asks again.
		serverUnreachable();
		Set<Object> pending = pending();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		click(c.get(), vg_explorer);
		waitFor(() -> pending.isEmpty());
		App.API_URL = api;
		c.recreate();
		waitFor(() -> count(c.get().findViewById(gv_gridview)) == 9);
	}

	@Test
	public void indexActivity() {
		IndexActivity a = start(IndexActivity.class);
		// The home tab's replies land before the tab is replaced, as a user waits for the page.
		waitFor(() -> count(a.findViewById(lv_index_invest)) > 0 && ((ViewGroup) a.findViewById(vp_dotter)).getChildCount() > 0);
		click(a, vg_invest);
		idle(0.1);
		assertNull(a.findViewById(lv_index_invest));
		assertNotNull(a.findViewById(listview_market));
		// the home tab replaced before its replies land (a slow network holds them): they are let go
		Set<Object> pending = pending();
		// While the queue is stopped, the new IndexActivity's requests stay queued as its home tab
		// is replaced. After the restart, the wait needs every one of them to finish.
		App.queue().stop();
		click(start(IndexActivity.class), vg_invest);
		App.queue().start();
		waitFor(() -> pending.isEmpty());
	}

	@Test
	public void explorerAndMineNeedLogin() {
		MainActivity m = start(MainActivity.class);
		ViewPager pager = (ViewPager) m.findViewById(viewpager);
		// Without login, each of these opens login, and the pager stays on page 0.
		for (int id : new int[] { vg_explorer, vg_mine, icon_right }) {
			click(m, id);
			assertEquals("LoginActivity" + 0, opened(m) + pager.getCurrentItem());
		}
		user1();
		click(m, vg_explorer);
		// Once logged in, explorer opens nothing and the pager moves to page 3.
		assertEquals("null3", opened(m) + pager.getCurrentItem());
	}

	@Test
	public void backTwiceWithinTwoSeconds() {
		MainActivity m = start(MainActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only warns. After 2.5 s the window has passed, so the second back also
		// only warns; the third, 1.5 s later, finishes the screen.
		m.dispatchKeyEvent(back);
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		idle(2.5);
		m.dispatchKeyEvent(back);
		assertFalse(m.isFinishing());
		idle(1.5);
		m.dispatchKeyEvent(back);
		assertTrue(m.isFinishing());
		idle(1);
	}

	@Test
	public void bannerDotMatchesTheImageOnAutoTurn() {
		// a home page closed before this one does not keep the turning
		ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ((ViewGroup) gone.get().findViewById(vp_dotter)).getChildCount() == 3);
		gone.pause().stop().destroy();
		MainActivity m = start(MainActivity.class);
		ViewPager banner = (ViewPager) m.findViewById(vp_banner);
		ViewGroup dots = (ViewGroup) m.findViewById(vp_dotter);
		waitFor(() -> dots.getChildCount() == 3);
		// Every 3 s the banner moves one page, giving items 0, 1, 2, 0, 1. Only the dot at k % 3
		// is enabled.
		for (int k = 0; k <= 4; k++, idle(3)) {
			assertEquals(k % 3, banner.getCurrentItem());
			for (int j = 0; j < 3; j++) assertEquals(j == k % 3, dots.getChildAt(j).isEnabled());
		}
	}

	@Test
	public void offlineShowsTheCachedCopies() {
		user1();
		MainActivity m = start(MainActivity.class);
		// All three tabs' lists and the explorer grid load online first, so their copies exist for
		// the offline screen.
		waitFor(() -> count(m.findViewById(listview_market)) == 6 && count(m.findViewById(lv_index_invest)) == 3
				&& ((ViewGroup) m.findViewById(vp_dotter)).getChildCount() == 3);
		click(m, vg_explorer);
		waitFor(() -> count(m.findViewById(gv_gridview)) == 9);
		offline();
		MainActivity o = start(MainActivity.class);
		idle(0.1);
		// Offline, the new screen shows three home rows and six market rows: 3 x 10 + 6 = 36.
		assertEquals(36, count(o.findViewById(lv_index_invest)) * 10 + count(o.findViewById(listview_market)));
		assertNotNull(((ImageView) ((ViewGroup) o.findViewById(vp_banner)).getChildAt(0)).getDrawable());
		click(o, vg_explorer);
		idle(0.1);
		assertEquals(9, count(o.findViewById(gv_gridview)));
	}
}
