/*
 * Tests WebActivity under Robolectric by opening pages at App.APP_URL paths, calling the page's
 * "viewer" script object by reflection, and reading the toasts, dialogs and started intents that
 * result. The helpers cover opening a page, finding its WebView, reading the newest toast, turning
 * the next started intent back into a site path, clicking a button in the newest dialog, and
 * answering a pending pay request. The tests cover loading and auth, the bridge calls (hint,
 * finish, close, menu, notice, redirect, linkto, pay, share), JS alert and confirm, WeChat share
 * replies and push start at login.
 */
package com.dalvidex.gzb;

import static org.junit.Assert.*;
import static com.dalvidex.gzb.R.id.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.*;

import com.baidu.android.pushservice.PushManager;
import com.baofoo.sdk.vip.BaofooPayActivity;
import com.dalvidex.gzb.activity.*;
import com.dalvidex.gzb.fragment.MineFragment;
import com.dalvidex.gzb.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.unionpay.uppay.PayActivity;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class WebTest extends AppTestCase {

	/**
	 * The URL goes in the "url" extra, so page("a") loads App.APP_URL + "a".
	 */
	WebActivity page(String path) {
		return start(WebActivity.class, new Intent(app, WebActivity.class).putExtra("url", App.APP_URL + path));
	}

	static WebView web(Activity w) {
		return w.findViewById(wv_custom);
	}

	/** Calls the page's script object as a page would, from the bridge's own thread. */
	static void viewer(Activity w, String name, String... args) throws Exception {
		// The page must have registered an interface under "viewer"; pages opened for links
		// outside the site have none.
		Object o = shadowOf(web(w)).getJavascriptInterface("viewer");
		Exception[] thrown = {null};
		Thread bridge = new Thread(() -> {
			// Every public method whose name and argument count match is invoked with the strings
			// as they are, so viewer(w, "menu", "规则", "WWW@rule") calls a two-argument menu. The
			// last failure is kept and rethrown only after join, on the test thread.
			for (Method m : o.getClass().getMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) try {
					m.setAccessible(true);
					m.invoke(o, (Object[]) args);
				} catch (Exception e) {
					thrown[0] = e;
				}
		});
		bridge.start();
		bridge.join();
		if (thrown[0] != null) throw thrown[0];
		// Runs anything the bridge call queued on the main thread, so assertions after viewer see
		// its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String url(Activity a) {
		return next(a).getStringExtra("url").replace(App.APP_URL, "/");
	}

	static void tap(int id) {
		// Acts only on the most recently shown dialog.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** The pay screen answers with data, or the stand-in answers; gives the hint shown. */
	static String answer(Activity w, Intent data) throws Exception {
		// This takes the pending request off the queue, so each pay call is answered once and a
		// later call sees the next request or null.
		ShadowActivity.IntentForResult r = shadowOf(w).getNextStartedActivityForResult();
		int code = Activity.RESULT_OK;
		if (data == null) {
			// With no data given, the activity named in the request is created and resumed, and
			// whatever result it set is what WebActivity receives.
			Activity pay = Robolectric.buildActivity(Class.forName(r.intent.getComponent().getClassName()).asSubclass(Activity.class), r.intent).setup().get();
			code = shadowOf(pay).getResultCode();
			data = shadowOf(pay).getResultIntent();
		}
		// Delivers the result to WebActivity, whose reaction shows up as the newest toast.
		shadowOf(w).receiveResult(r.intent, code, data);
		return toast();
	}

	@After
	public void unpaid() {
		// The success test sets both static flags; clearing them here keeps later tests unpaid.
		BaofooPayActivity.paid = PayActivity.paid = false;
	}

	@Test
	public void browserLoadsTitlesProgressErrorBackRefreshAndAuth() throws Exception {
		login("10001", "13800138000", "5f79f78897e032aa");
		Activity host = start(Activity.class);
		// The BROWSER action resolves to WebActivity, which the cast on the next line relies on.
		host.startActivity(new Intent("com.dalvidex.gzb.intent.BROWSER").putExtra("url", App.APP_URL + "mine/hold").putExtra("title", "持有"));
		WebActivity w = (WebActivity) follow(host);
		View v = w.getWindow().getDecorView(), error = v.findViewById(wv_error), bar = v.findViewById(pb_web_view_progress);
		WebView web = web(w);
		assertEquals(App.APP_URL + "mine/hold", shadowOf(web).getLastLoadedUrl());
		assertEquals(App.headers(null), shadowOf(web).getLastAdditionalHttpHeaders());
		// a link within the site loads in place; one that leaves it opens a page with no bridge and no user
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, App.APP_URL + "mine");
		assertEquals(App.APP_URL + "mine", shadowOf(web).getLastLoadedUrl());
		// A URL outside the site starts a new page instead of loading in place, and follow returns
		// that page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/x");
		WebView out = web(follow(w));
		assertEquals("https://example.com/x", shadowOf(out).getLastLoadedUrl());
		assertTrue(shadowOf(out).getLastAdditionalHttpHeaders().isEmpty());
		assertNull(shadowOf(out).getJavascriptInterface("viewer"));
		assertEquals("持有", text(v, tv_web_title));
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// Progress below 100 shows the bar; at 100 it is hidden and the page title replaces the
		// one passed in the intent.
		chrome.onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		chrome.onProgressChanged(web, 100);
		chrome.onReceivedTitle(web, "我的持有");
		assertEquals(View.GONE + "我的持有", bar.getVisibility() + text(v, tv_web_title));

		// After a load error the error view is shown, and clicking it reloads once and shows the
		// retry toast.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", null);
		assertEquals(View.VISIBLE, error.getVisibility());
		error.performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertEquals("正在重新加载，请稍候", toast());

		View refresh = v.findViewById(sw_web_refresh);
		// Pull to refresh stays off until the page calls enablerefresh.
		assertFalse(refresh.isEnabled());
		viewer(w, "enablerefresh");
		assertTrue(refresh.isEnabled());
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", null);
		w.onRefresh(); // pulled down after an error, the page shows again
		assertEquals(View.VISIBLE, web.getVisibility());
		// Moves the main clock 1.5 s ahead so work delayed by the first refresh runs before the
		// second one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		web.scrollTo(0, 50); // a page scrolled down does not refresh
		w.onRefresh();
		// The count of 2 is one reload from the error-view click and one from the refreshes.
		assertEquals(2, shadowOf(web).getReloadInvocations());

		// With history, back goes back in the WebView and leaves the activity open.
		shadowOf(web).setCanGoBack(true);
		w.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(w.isFinishing());
		// An HTTP auth request asks the user to log in; the positive button opens LoginActivity
		// and finishes the page.
		shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, null, "localhost", "gzb");
		tap(dialog_pos);
		assertEquals(LoginActivity.class.getName(), next(w).getComponent().getClassName());
		assertTrue(w.isFinishing());
	}

	@Test
	public void bridgeHintFinishCloseMenuNoticeAndDialogs() throws Exception {
		// Cleared first so the final assertion shows that close set it.
		MineFragment.mustreload = false;
		WebActivity a = page("a"), b = page("b"), c = page("c"), w = page("d");
		viewer(a, "hint", "已复制");
		assertEquals("已复制", toast());
		viewer(a, "finish");
		// finish ends only the calling page.
		assertTrue(a.isFinishing() && !b.isFinishing());
		viewer(c, "close");
		// close from c also ends d, which was opened after it, so it is not limited to pages below
		// the caller.
		assertTrue(b.isFinishing() && c.isFinishing() && w.isFinishing() && MineFragment.mustreload);

		w = page("e");
		View v = w.getWindow().getDecorView();
		// The second argument is a link; the WWW@ prefix is expanded to the site root when the
		// intro bar is clicked.
		viewer(w, "menu", "规则", "WWW@rule");
		assertEquals(View.VISIBLE + "规则", v.findViewById(rl_web_intro).getVisibility() + text(v, tv_web_intro));
		v.findViewById(rl_web_intro).performClick();
		assertEquals("/rule", url(w));
		viewer(w, "notice", "新活动", "WWW@act");
		tap(dialog_pos);
		assertEquals("/act", url(w));
		// A notice whose text is an image URL is shown as a WebDialog fragment instead of a text
		// dialog.
		viewer(w, "notice", App.APP_URL + "img.png", "WWW@act");
		assertTrue(w.getFragmentManager().findFragmentByTag("") instanceof com.dalvidex.gzb.view.WebDialog);

		boolean[] confirmed = {false};
		// The alert's positive button confirms, which the receiver records as true; the confirm's
		// negative button cancels.
		JsResult confirm = new JsResult(r -> {});
		shadowOf(web(w)).getWebChromeClient().onJsAlert(web(w), null, "注意", new JsResult(r -> confirmed[0] = r.getResult()));
		assertEquals("注意", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), dialog_msg));
		tap(dialog_pos);
		shadowOf(web(w)).getWebChromeClient().onJsConfirm(web(w), null, "确定吗", confirm);
		tap(dialog_neg);
		assertTrue(confirmed[0] && shadowOf(confirm).wasCancelled());
	}

	@Test
	public void redirectAndLinktoFollowLinkForms() throws Exception {
		WebActivity w = page("a");
		viewer(w, "redirect", "https://example.com/x");
		assertEquals("https://example.com/x", url(w));
		// A WWW@ link maps to a site path, a full URL is opened as given, and a class name starts
		// that activity.
		viewer(w, "redirect", "WWW@mine/hold");
		assertEquals("/mine/hold", url(w));
		viewer(w, "redirect", AboutActivity.class.getName());
		assertEquals(AboutActivity.class.getName(), next(w).getComponent().getClassName());
		assertFalse(w.isFinishing());
		// linkto opens the link like redirect and also finishes the page.
		viewer(w, "linkto", "WWW@mine");
		assertEquals("/mine", url(w));
		assertTrue(w.isFinishing());
	}

	@Test
	public void payCodesAndResults() throws Exception {
		WebActivity w = page("pay");
		viewer(w, "pay", "baofoo:T1:2");
		// Only the text before the first colon picks the channel, so the token keeps its inner
		// colon: "T1:2".
		assertEquals("T1:2", shadowOf(w).peekNextStartedActivityForResult().intent.getStringExtra("PAY_TOKEN"));
		assertEquals("支付未完成", answer(w, null));
		viewer(w, "pay", "union:TN7");
		assertEquals("支付取消", answer(w, null));
		viewer(w, "pay", "union:TN8");
		assertEquals("支付失败", answer(w, new Intent().putExtra("pay_result", "fail")));
		viewer(w, "pay", "baofoo:T2");
		assertEquals("支付已经被取消", answer(w, new Intent()));
		viewer(w, "pay", "baofoo:T3");
		assertEquals("余额不足", answer(w, new Intent().putExtra("PAY_RESULT", "0").putExtra("PAY_MESSAGE", "余额不足")));
		// A code without a known channel prefix starts no pay screen and leaves the page open.
		viewer(w, "pay", "T4");
		assertNull(shadowOf(w).getNextStartedActivityForResult());
		assertFalse(w.isFinishing());

		// With both flags set, the pay screens report success; a union success also opens
		// /success/recharge.
		PayActivity.paid = BaofooPayActivity.paid = true;
		viewer(w, "pay", "union:TN9");
		assertEquals("支付成功", answer(w, null));
		assertTrue(w.isFinishing());
		assertEquals("/success/recharge", url(w));
		viewer(w = page("pay"), "pay", "baofoo:T5");
		assertEquals("支付成功", answer(w, null));
		assertTrue(w.isFinishing());
	}

	@Test
	public void shareThroughWeChatAndItsHints() throws Exception {
		WebActivity w = page("invite");
		// share shows a popup; choosing the Moments button closes it and starts a page that
		// finishes itself with a success toast.
		viewer(w, "share");
		android.widget.PopupWindow p = shadowOf(app).getLatestPopupWindow();
		p.getContentView().findViewById(share_pyq).performClick();
		assertFalse(p.isShowing());
		assertTrue(follow(w).isFinishing());
		assertEquals("分享成功", toast());

		WXEntryActivity h = start(WXEntryActivity.class);
		SendMessageToWX.Resp r = new SendMessageToWX.Resp();
		// Reply codes -2 and -3 give the cancel and failure hints.
		r.errCode = -2;
		h.onResp(r);
		assertEquals("取消分享", toast());
		r.errCode = -3;
		h.onResp(r);
		assertEquals("分享失败", toast());
	}

	@Test
	public void loginStartsPush() {
		// Cleared first so the assertion shows that opening the login screen started push with the
		// configured key.
		PushManager.started = false;
		start(LoginActivity.class);
		assertTrue(PushManager.started);
		assertEquals("push-api-key", PushManager.apiKey);
	}
}
