/*
 * Drives the product detail screens, DetailActivity and ProDetailActivity, and the booking form
 * against the test server. Tests reach a detail screen either by clicking a row of a list adapter
 * filled with the server's own JSON or by starting the activity with an "id" extra. They then
 * compare fields joined with "|" against expected strings. The calculator popup is driven by
 * tapping its buttons by label. Results such as opened pages, dialled numbers and toasts are read
 * from the intent the activity started last or from the latest toast.
 */
package com.dalvidex.gzb;

import static org.junit.Assert.*;
import static com.dalvidex.gzb.R.id.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Color;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.dalvidex.gzb.activity.*;
import com.dalvidex.gzb.adapter.*;
import com.dalvidex.gzb.base.JsonAdapter;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.*;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppTestCase {

	/**
	 * Fetches an API path directly over HTTP, outside the app's request queue, and returns the
	 * reply's "data" member; the "\\A" delimiter makes Scanner return the whole body as one token.
	 */
	static Object data(String name) throws Exception {
		try (Scanner s = new Scanner(new URL(App.API_URL + name).openStream(), "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next()).get("data");
		}
	}

	/**
	 * Fills a VipAdapter or InvestAdapter on a bare host activity, clicks the built row so that
	 * its handler starts the detail screen, then builds that screen from the host's started
	 * intent; row must be a valid index into items.
	 */
	static Activity open(boolean vip, JSONArray items, int row) throws Exception {
		Activity host = start(Activity.class);
		JsonAdapter list = vip ? new VipAdapter(host) : new InvestAdapter(host);
		list.update(items);
		list.getView(row, null, new FrameLayout(host)).performClick();
		return follow(host);
	}

	/**
	 * For example, two ids showing "x" and "y" give "x|y"; no ids give "".
	 */
	static String show(View v, int... ids) {
		String s = "";
		for (int id : ids) s += (s.isEmpty() ? "" : "|") + text(v, id);
		return s;
	}

	/** Opens the calculator, taps the keys; gives the amount and interest shown. */
	String keys(View v, int open, String keys) {
		// An open of 0 reuses the popup already showing; otherwise the view with that id opens it.
		// Each character clicks every touchable Button whose label equals it, and a character with
		// no such button does nothing.
		if (open != 0) v.findViewById(open).performClick();
		// The application's latest popup is taken to be the calculator, so a popup opened in
		// between would be read instead.
		View p = shadowOf(app).getLatestPopupWindow().getContentView();
		for (char k : keys.toCharArray())
			for (View b : p.getTouchables())
				if (b instanceof Button && ((Button) b).getText().equals("" + k)) b.performClick();
		return show(p, text_popmoneyo, text_popmoneye);
	}

	/**
	 * Blanking the title first means the wait can only pass once the refresh's reply has rewritten
	 * it; otherwise the old title would satisfy it at once. The activity itself must implement the
	 * refresh listener for the cast.
	 */
	static void refresh(Activity d, String title) {
		View v = d.getWindow().getDecorView();
		((TextView) v.findViewById(text_detail_title)).setText("");
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) d).onRefresh();
		waitFor(() -> text(v, text_detail_title).equals(title));
	}

	@Test
	public void detailFromListRefreshInvestTradeAndCalculator() throws Exception {
		JSONArray items = (JSONArray) data("market");
		// The list copy's title is set to "old", so the awaited title proves that the screen shows
		// the server's detail reply rather than the list item.
		JSONObject item = items.getJSONObject(1).put("title", "old");
		Activity d = open(false, items, 1);
		View v = d.getWindow().getDecorView();
		waitFor(() -> text(v, text_detail_title).equals("定期理财 90天"));
		// The left amount and count come from the same list item, so these two parts follow
		// whatever the server seeds.
		assertEquals("8.50%|2026-12-31|90天|" + com.dalvidex.gzb.utils.Encoder.moneyNumber(item.getString("left")) + "|800,000.00元|"
				+ item.get("count") + "笔|起投100元，到期还本付息|第三方担保，本息保障|季度理财，收益稳健", show(v, text_detail_rate, text_detail_enddate,
				text_detail_period, text_detail_left, text_detail_money, text_detail_count, text_detail_tips,
				text_detail_security, text_detail_intro));
		refresh(d, "定期理财 90天");
		v.findViewById(btn_detail_submit).performClick();
		// Without a logged-in user, submit opens LoginActivity; after login, the same button opens
		// a web page whose url ends in the product id.
		assertEquals(LoginActivity.class.getName(), next(d).getComponent().getClassName());
		login("10001", "13800138000", "5f79f78897e032aa");
		v.findViewById(btn_detail_submit).performClick();
		assertEquals(App.APP_URL + "invest/P1002", next(d).getStringExtra("url"));
		v.findViewById(vg_detail_trade).performClick();
		assertEquals(App.APP_URL + "invest/trade/P1002", next(d).getStringExtra("url"));
		// 90 days x 8.5% x 10000 / 360 / 100
		assertEquals("10,000.00|212.50", keys(v, icon_right, "10000"));
		// A second tap on icon_right closes the calculator.
		v.findViewById(icon_right).performClick();
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	@Test
	public void calculatorKeysAndCap() throws Exception {
		View v = start(DetailActivity.class, new Intent(app, DetailActivity.class).putExtra("id", "P1001")).getWindow().getDecorView();
		waitFor(() -> text(v, text_detail_rate).equals("7.20%"));
		// no second leading 0; eight characters with the leading 0, so the eighth digit is refused
		assertEquals("1,234,567.00|7,407.40", keys(v, icon_right, "012345678"));
		// "X" drops the last digit: 123456 x 7.2% x 30 / 360 = 740.736, shown as 740.74.
		assertEquals("123,456.00|740.74", keys(v, 0, "X"));
		// "C" clears the amount to zero, and "X" on an empty amount stays at 0.00.
		assertEquals("0.00|0.00", keys(v, 0, "C"));
		assertEquals("0.00|0.00", keys(v, 0, "X"));
	}

	@Test
	public void soldOutGreysAndDisablesBySource() throws Exception {
		// P1004 is seeded as sold out: its button is disabled and relabelled, and the left amount
		// is greyed.
		Activity d = start(DetailActivity.class, new Intent(app, DetailActivity.class).putExtra("id", "P1004"));
		Button b = d.findViewById(btn_detail_submit);
		waitFor(() -> !b.isEnabled());
		assertEquals("募集完成", b.getText());
		assertEquals(Color.parseColor("#999999"), ((TextView) d.findViewById(text_detail_left)).getCurrentTextColor());
		// a sold-out hold item that the server no longer knows keeps what the item says
		JSONObject item = ((JSONObject) data("detail?id=P1003")).put("left", "0");
		// The id is unknown to the server, so the reply is the not-found toast, and the screen
		// keeps the values from the "detail" extra, with left forced to "0".
		d = start(DetailActivity.class, new Intent(app, DetailActivity.class).putExtra("id", "P9").putExtra("detail", item.toString()));
		waitForToast("产品不存在");
		assertEquals("转让完成", text(d.getWindow().getDecorView(), btn_detail_submit));
		assertFalse(d.findViewById(btn_detail_submit).isEnabled());
	}

	@Test
	public void vipDetailDaysCalculatorDialAndInvest() throws Exception {
		// The member list's first page (offset 0) is opened at row 0 through the VipAdapter.
		Activity d = open(true, (JSONArray) data("wealth/item?offset=0"), 0);
		View v = d.getWindow().getDecorView();
		waitFor(() -> text(v, text_detail_title).equals("尊享计划 01期"));
		// 2026-01-01 to 2026-01-31: the 30 days of the list's span
		assertEquals("9.00%|2027-01-05|30天|2026-01-01|50,000.00元|10,000.00元|银行资金存管，担保公司全额担保|会员专享，大额稳健理财计划",
				show(v, text_detail_rate1, text_detail_enddate, text_detail_data, text_detail_startdata,
						text_detail_startper, text_detail_end, text_detail_security, text_detail_intro));
		refresh(d, "尊享计划 01期");
		// 30 days x 9% x 10000 / 360 / 100, opened from the screen's own text_popclose
		assertEquals("10,000.00|75.00", keys(v, text_popclose, "10000"));
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		// The popup's own text_popclose closes it, the same id that opened it on the screen.
		p.getContentView().findViewById(text_popclose).performClick();
		assertFalse(p.isShowing());
		// Registers a dialer activity that takes ACTION_DIAL on tel: with the default category, so
		// the kefu click has an activity to resolve to.
		IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
		dial.addDataScheme("tel");
		dial.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName dialer = new ComponentName("d", "d.D");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dial);
		v.findViewById(kefu).performClick();
		Intent called = next(d); // the service number of the settings
		assertEquals(Intent.ACTION_DIAL + " tel:400-123-4567", called.getAction() + " " + called.getDataString());
		v.findViewById(btn_detail_submit).performClick();
		assertEquals(App.APP_URL + "invest/V01", next(d).getStringExtra("url"));
	}

	@Test
	public void noDetailYetReckonsNoInterestAndOfflineWithoutCopyOpensEmpty() throws Exception {
		// products the server does not know: the keys are taken, no interest is reckoned
		View v = start(DetailActivity.class, new Intent(app, DetailActivity.class).putExtra("id", "P9")).getWindow().getDecorView();
		// The toast confirms that the reply has landed before the keys are tapped.
		waitForToast("产品不存在");
		assertEquals("10.00|0.00", keys(v, icon_right, "10"));
		// Clearing the toast makes the next waitForToast need a new toast instead of seeing this
		// one again.
		ShadowToast.reset();
		v = start(ProDetailActivity.class, new Intent(app, ProDetailActivity.class).putExtra("id", "V9")).getWindow().getDecorView();
		waitForToast("产品不存在");
		assertEquals("10.00|0.00", keys(v, text_popclose, "10"));
		// With no active network, neither screen has a copy of P1001, so each one opens with an
		// empty title.
		MainScreenTest.offline();
		for (Class<? extends Activity> c : java.util.List.of(DetailActivity.class, ProDetailActivity.class))
			assertEquals("", text(start(c, new Intent(app, c).putExtra("id", "P1001")).getWindow().getDecorView(), text_detail_title));
	}

	@Test
	public void bookingChecksCounterAndSubmit() throws Exception {
		// Booking is done as a logged-in user.
		login("10001", "13800138000", "5f79f78897e032aa");
		Activity r = start(RegistrationActivity.class);
		View v = r.getWindow().getDecorView(), sub = v.findViewById(btn_sub);
		EditText remark = v.findViewById(edit_feedback);
		remark.setText("abc");
		// The counter counts down from 200: three typed characters leave 197.
		assertEquals("剩余197字", text(v, text_wordcount));
		// The 205 characters are cut to 200, which leaves 0.
		remark.setText(new String(new char[205]).replace('\0', 'x'));
		assertEquals("200 剩余0字", remark.length() + " " + text(v, text_wordcount));
		// Each step gives the period, the amount and the expected toast. The empty period is
		// checked before the amount, an amount of 0 gets the failure toast, and only 50000
		// succeeds.
		String[][] steps = {{"", "", "投资期限不能为空"}, {"6", "", "投资金额不能为空"}, {"6", "0", "系统繁忙，请稍后再试"}, {"6", "50000", "提交成功"}};
		for (String[] s : steps) {
			((EditText) v.findViewById(ed_qixian)).setText(s[0]);
			((EditText) v.findViewById(qtje)).setText(s[1]);
			// Runs anything posted within 500 ms of main-looper time before each submit.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			sub.performClick();
			waitForToast(s[2]);
			// Only the successful submit finishes the activity.
			assertEquals(s[2].equals("提交成功"), r.isFinishing());
		}
	}
}
