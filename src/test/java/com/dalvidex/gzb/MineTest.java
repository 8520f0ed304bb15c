/*
 * Drives the mine tab of MainActivity and the account screens it opens against the replies of the
 * server in StubServer, with user1 run before every test. Most tests start a screen, wait until
 * its fields show the expected figures, then click its rows and check which screen or web page
 * each one opens; taps pairs each clicked id with that expected target. Pull-to-refresh and
 * load-more are checked in two ways: by blanking a shown value and waiting for it to come back, or
 * by counting rows as pages arrive. offlineCopies loads each screen online first, so the offline
 * reads later in the same test have copies to fall back on.
 */
package com.dalvidex.gzb;

import static com.dalvidex.gzb.MainScreenTest.*;
import static com.dalvidex.gzb.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.*;
import com.dalvidex.gzb.activity.*;
import com.dalvidex.gzb.fragment.*;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The mine tab and the account screens. */
public class MineTest extends AppTestCase {

	/**
	 * Kept in a field so that mineTab can pause, stop and restart the same main screen that
	 * openMine built.
	 */
	ActivityController<MainActivity> main;

	@Before
	public void statics() throws Exception {
		App.ADVISE_STATE = true; // no ad dialog over the tab
		// Static, so it is cleared before every test; mineTab sets it and then waits for the
		// fragment to clear it.
		MineFragment.mustreload = false;
		user1();
	}

	/**
	 * Builds a new main screen and switches to the mine tab. It returns the tab's view only once
	 * both the total assets and the card count are shown, so callers read figures from a finished
	 * load and not from the empty layout.
	 */
	View openMine() {
		click((main = Robolectric.buildActivity(MainActivity.class).setup()).get(), vg_mine);
		View v = fv(main.get(), MineFragment.class);
		waitFor(() -> "72,071|3张".equals(of(v, text_zongzichan, tv_mine_card)));
		return v;
	}

	/**
	 * App.APP_URL already carries the port set in AppTestCase.startServer, so expected web targets
	 * match what the app opens on any port.
	 */
	static String web(String path) {
		return App.APP_URL + path;
	}

	/**
	 * Takes pairs of a view id and the value opened must give after that view is clicked, for
	 * example text_zongzichan then "InvestFragmentActivity". An odd count of arguments fails with
	 * an index error on the missing partner.
	 */
	static void taps(Activity a, Object... idThenOpened) {
		for (int i = 0; i < idThenOpened.length; i += 2) {
			click(a, (Integer) idThenOpened[i]);
			assertEquals(idThenOpened[i + 1], opened(a));
		}
	}

	static int rows(View list) {
		return count(list) - 1; // the footer
	}

	@Test
	public void mineTab() throws Exception {
		View v = openMine();
		MainActivity m = main.get();
		assertEquals("25,887|837|837元|4,680元|V2会员", of(v, text_keyongyue, text_leijishouyi, text_leijishouyis, text_vipshouyi, tv_mine_mem_level));
		// The club income line must show the same 4,680元 as text_vipshouyi, so it is read through
		// the text of the parent row.
		assertTrue(texts((View) v.findViewById(text_vipshouyi).getParent()).contains("商盟\n俱乐部收益\n4,680元"));
		// Each summary entry carries the full class name of the screen it opens as its tag, so
		// clicking the view found by that tag must open that activity.
		for (String s : "MybalanceActivity MineBalanceActivity MemberCenterActivity MineInviteActivity MineInvestActivity UnionActivity".split(" ")) {
			v.findViewWithTag("com.dalvidex.gzb.activity." + s).performClick();
			assertEquals(s, opened(m));
		}
		taps(m, text_zongzichan, "InvestFragmentActivity", rl_mine_set, "SettingsActivity", ll_mine_fg_voucher, web("mine/coupon"));
		((TextView) v.findViewById(tv_mine_card)).setText("");
		// The card count is blanked first, so the wait below can pass only after the refresh has
		// loaded it again.
		refresh(v);
		waitFor(() -> "3张".equals(text(v, tv_mine_card)));
		// Leaves the screen and returns to it with mustreload set; the wait passes only when the
		// fragment clears the flag on its return.
		main.pause().stop();
		MineFragment.mustreload = true; // as WebActivity.closeTask asks
		main.start().resume();
		waitFor(() -> !MineFragment.mustreload);
	}

	@Test
	public void investFragmentActivity() throws Exception {
		openMine();
		click(main.get(), text_zongzichan);
		InvestFragmentActivity a = (InvestFragmentActivity) follow(main.get());
		// Both pager pages are looked up together. The online figures are asserted at once, while
		// the VIP figures are only checked after waiting for them.
		View online = fv(a, OnlineFragment.class), vip = fv(a, MyVipFragment.class);
		assertEquals("45,000.00元|1,184.17元|72,071.17元", of(online, text_zaitoubenjin, text_daishoulixi, text_leijitouzi));
		waitFor(() -> "100,000.00元|80,000.00元|4,185.00元|3个".equals(of(vip, text_leijitouzi, ztbj, dslx, ytcp)));
		taps(a, vg_holdlist, web("mine/hold"), vg_trade, "MineBalanceActivity", vg_ex_score, "CastProActivity");
	}

	@Test
	public void mybalance() {
		MybalanceActivity a = start(MybalanceActivity.class);
		// 25,887 is the same available balance that the mine tab shows.
		waitFor(() -> "25,887".equals(of(a, icon_may)));
		taps(a, btn_cz, web("mine/recharge"), btn_tx, web("mine/withdraw"), icon_hlep, web("help"), icon_jl, "MineBalanceActivity");
	}

	@Test
	public void balanceRecords() throws Exception {
		MineBalanceActivity a = start(MineBalanceActivity.class);
		View list = a.findViewById(listview_balance);
		// The first page holds 10 records, newest first, so row 0 is the latest interest income.
		waitFor(() -> rows(list) == 10);
		assertEquals("利息收入|2025-12-15 08:00:00|+78.00", of(row(list, 0), text_purpose, text_datetime, text_money));
		// Loading more grows the list to 20 rows; a refresh then replaces it with the first page
		// alone.
		end(list);
		waitFor(() -> rows(list) == 20);
		refresh(a.findViewById(re_main));
		waitFor(() -> rows(list) == 10);
	}

	@Test
	public void mineInvest() throws Exception {
		openMine().findViewWithTag("com.dalvidex.gzb.activity.MineInvestActivity").performClick();
		assertEquals("45,000.00元|1,184.17元", of(follow(main.get()), text_zaitoubenjin, text_daishoulixi));
	}

	@Test
	public void invite() {
		MineInviteActivity a = start(MineInviteActivity.class);
		// The four figures come from the invite reply: invitees, invitees with an active holding,
		// the invite rate and the accrued bonus.
		waitFor(() -> "2人|1人|0.50%|254.58元".equals(of(a, text_zongrenshu, text_zaitourenshu, text_zengyirate, text_leijizengli)));
		click(a, btn_invite);
		// The invite button opens a popup window, not a new screen.
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	@Test
	public void union() throws Exception {
		UnionActivity a = start(UnionActivity.class);
		String shown = "61,000.00|3|￥610.00|￥50,000.00，1人";
		waitFor(() -> shown.equals(of(a, text_amount, text_count, text_bonus, text_current)));
		((TextView) a.findViewById(text_amount)).setText("");
		refresh(a.findViewById(re_main));
		waitFor(() -> shown.equals(of(a, text_amount, text_count, text_bonus, text_current)));
	}

	@Test
	public void regular() {
		assertEquals("工资宝定期", of(start(ZOActivity.class), text_title));
		// The screen writes the regular reply to the cache, and the wait ends once it is there;
		// count is the number of holdings still held.
		waitFor(() -> Cache.readObject("regular", true) != null);
		assertEquals("3", Cache.readObject("regular", true).optString("count"));
	}

	@Test
	public void memberCentre() {
		MemberCenterActivity a = start(MemberCenterActivity.class);
		waitFor(() -> "V2|138****8000|350|3 张|我的成长值：1650".equals(of(a, tv_mem_cen_level, tv_member_center_name,
				tv_member_center_grow_value, tv_member_center_card, tv_mem_ber_grow_value)));
		// The expiry date is 31 December of the current year, so the pattern leaves only the year
		// open.
		assertTrue(of(a, tv_mem_cen_expire).matches("有效日期：\\d{4}-12-31"));
		assertTrue(a.findViewById(iv_member_center_head_img) instanceof com.dalvidex.gzb.view.CircleImageView);
		int width = a.findViewById(pb_mem_cen_grow).getMeasuredWidth();
		// Each level takes a sixth of the bar, and V4 starts at the fourth sixth, which is half
		// way along. Its marker is therefore padded to half the bar's measured width less 10
		// pixels.
		assertTrue(width > 0 && a.findViewById(tv_mem_cen_v4).getPaddingLeft() == width / 2 - 10);
		taps(a, rl_mem_cen_info, web("mine/pm"), ll_mem_cen_rule, web("mine/couponrule"), rl_mem_cen_mine_voucher, web("mine/coupon"),
				tv_member_center_more, "MyPrivilegeActivity", rl_mem_cen_set, "SettingsActivity");
		click(a, ic_mem_cen_back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void privilege() {
		MyPrivilegeActivity a = start(MyPrivilegeActivity.class);
		taps(a, ll_mine_privilege_draw, web("mine/couponprize"), ll_mine_privilege_red, web("mine/redpackge"), ll_mine_privilege_rate, web("mine/couponrate"));
		click(a, ic_mine_privilege_back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void transfers() throws Exception {
		CastProActivity a = start(CastProActivity.class);
		View list = a.findViewById(lv_index_invest);
		waitFor(() -> count(list) == 3);
		assertEquals("尊享计划 05期|30,000.00元|2027-05-05|2025-01-10|10.20%|持有中",
				of(row(list, 0), text_title, text_period, text_duifu, text_qixi, text_rate, text_corner));
		assertEquals("已兑付", text(row(list, 2), text_corner));
		for (int k = 0; k < 2; k++) { // refresh, then load
			// The first item object is captured before each action. The wait passes only when the
			// adapter holds a different object at position 0, which shows that new data has been
			// set.
			Object o = ad(list).getItem(0);
			if (k == 0) refresh(a.findViewById(re_main));
			else end(a.findViewById(re_main));
			idle(1.5);
			waitFor(() -> ad(list).getItem(0) != o);
		}
	}

	@Test
	public void balancePagesByOffsetUntilAnEmptyPage() throws Exception {
		MineBalanceActivity a = start(MineBalanceActivity.class);
		View list = a.findViewById(listview_balance);
		View footer = list.findViewById(pull_to_refresh_loadmore_text);
		// Replies hold up to 10 records counted from the offset sent, and the seed gives 23. The
		// list therefore grows to 10, 20 and 23, and the footer stays hidden while each page is
		// full.
		for (int n : new int[] { 10, 20, 23 }) {
			waitFor(() -> rows(list) == n);
			assertEquals(View.GONE, footer.getVisibility());
			end(list);
		}
		// The next request, from offset 23, returns an empty page, and the footer then shows its
		// no-more text.
		waitFor(() -> "没有更多了".equals(text(list, pull_to_refresh_loadmore_text)) && footer.getVisibility() == View.VISIBLE);
		// Rows run newest first, so row 22 is the oldest record.
		assertEquals("充值|+100,000.00", of(row(list, 22), text_purpose, text_money));
		end(list);
		// Once the empty page has come back, another pull adds nothing.
		idle(0.5);
		assertEquals(23, rows(list));
		// a refresh takes the list back to its first page, which pages on again
		refresh(a.findViewById(re_main));
		// The footer is hidden again, so paging starts over from offset 0.
		waitFor(() -> rows(list) == 10 && footer.getVisibility() == View.GONE);
		end(list);
		waitFor(() -> rows(list) == 20);
	}

	@Test
	public void incomeGreenOtherRed() {
		View list = start(MineBalanceActivity.class).findViewById(listview_balance);
		waitFor(() -> rows(list) == 10);
		String signs = "";
		for (int i = 0; i < 10; i++) {
			// An amount starting with + is income and must be green; any other first character
			// must be red.
			String sign = text(row(list, i), text_money).substring(0, 1);
			assertEquals(sign.equals("+") ? 0xff2bb24c : 0xFFFF0000, color(row(list, i), text_money));
			if (!signs.contains(sign)) signs += sign;
		}
		// Both kinds of sign occur on the first page, so both colours are checked.
		assertEquals(2, signs.length());
	}

	@Test
	public void growthBarFromTheValue() {
		// Each entry gives a login and the expected progress|current|next on a bar of 600.
		// Following Tools.setProgressGrow, a growth of 30 lies in the first level (0 to 500):
		// 30/500 of 100 gives 6, and next is 500. A growth of 1650 lies in the second level (500
		// to 2000): 100 + 1150/1500 of 100 = 176.67, cut to 176, and next is 2000.
		for (String[] u : new String[][] { { "10003", "13700137000", "0f1e2d3c4b5a6978", "6|30|500" },
				{ "10001", "13800138000", "5f0a1c2e3d4b6a79", "176|1650|2000" } }) {
			login(u[0], u[1], u[2]);
			MemberCenterActivity a = start(MemberCenterActivity.class);
			ProgressBar bar = (ProgressBar) a.findViewById(pb_mem_cen_grow);
			// Waits until the bar has been given its range of 600, which comes with the reply.
			waitFor(() -> bar.getMax() == 600);
			assertEquals(u[3], bar.getProgress() + "|" + of(a, tv_mem_cen_cur_value, tv_mem_cen_next_value));
		}
	}

	@Test
	public void offlineCopies() throws Exception {
		// Each screen is loaded online first so that its reply is cached for this user, and the
		// wait covers all four loads.
		openMine();
		View list = start(MineBalanceActivity.class).findViewById(listview_balance);
		Activity i = start(MineInviteActivity.class), u = start(UnionActivity.class), c = start(MemberCenterActivity.class);
		waitFor(() -> rows(list) == 10 && "2人|3|V2".equals(of(i, text_zongrenshu) + "|" + of(u, text_count) + "|" + of(c, tv_mem_cen_level)));
		offline();
		// Offline, the mine tab still shows the level from the earlier load, and openMine's own
		// wait passes on the cached figures.
		assertEquals("V2会员", text(openMine(), tv_mine_mem_level));
		View copy = start(MineBalanceActivity.class).findViewById(listview_balance);
		assertEquals(10, rows(copy));
		end(copy); // no next page offline, and the copy is not added again
		assertEquals(10, rows(copy));
		assertEquals("2人|3", of(start(MineInviteActivity.class), text_zongrenshu) + "|" + of(start(UnionActivity.class), text_count));
		Activity c2 = start(MemberCenterActivity.class);
		// 176 is the progress for a growth of 1650, the same as online.
		assertEquals("V2|176", of(c2, tv_mem_cen_level) + "|" + ((ProgressBar) c2.findViewById(pb_mem_cen_grow)).getProgress());
		login("10002", "13900139000", "a148faa8d76b100a"); // each user has their own copy
		// The first user's invest screen showed 45,000.00元; the second user must not see that
		// copy.
		assertNotEquals("45,000.00元", of(start(MineInvestActivity.class), text_zaitoubenjin));
	}
}
