/*
 * Checks the settings, about, update, feedback and permission screens under Robolectric, with the
 * server in StubServer answering the version, feedback and test-account calls. Started intents are
 * read with next, and dialogs and toasts through Robolectric's shadows. The update test swaps in
 * DownloadShadow so the download's MIME type can be read. It then sends the download manager's
 * completion broadcast by hand and moves the clock forward to reach the delayed install.
 */
package com.dalvidex.gzb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dalvidex.gzb.activity.*;

import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** Settings, about, update, feedback and the permission screen. */
public class SettingsTest extends AppTestCase {

	/** Robolectric's download cursor lacks media_type, which getMimeTypeForDownloadedFile reads. */
	@Implements(DownloadManager.class)
	public static class DownloadShadow extends ShadowDownloadManager {
		@Implementation
		protected String getMimeTypeForDownloadedFile(long id) {
			// Returns the MIME type that the app set on its own download request, as kept by
			// Robolectric's shadow of that request.
			return shadowOf(getRequest(id)).getMimeType().toString();
		}
	}

	static String shown(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	@Test
	public void settingsRowsAndLogout() {
		login("10001", "13800138000", "5f79f78897e032aa");
		SettingsActivity s = start(SettingsActivity.class);
		// The gesture row is hidden for this user.
		assertEquals(View.GONE, s.findViewById(R.id.vg_gesture).getVisibility());
		// Each pair holds a row's label and the stem of the activity class that the row must open.
		String[][] rows = {{"修改登录密码", "Password"}, {"设置用户名", "Username"}, {"关于工资宝", "About"}, {"意见反馈", "Feedback"}};
		for (String[] r : rows) {
			ArrayList<View> row = new ArrayList<>();
			// The row is found by its shown label, so a changed label breaks the lookup before any
			// click.
			s.getWindow().getDecorView().findViewsWithText(row, r[0], View.FIND_VIEWS_WITH_TEXT);
			row.get(0).performClick();
			// next consumes the started intent, so each check sees only the row that was just
			// clicked.
			assertEquals("com.dalvidex.gzb.activity." + r[1] + "Activity", next(s).getComponent().getClassName());
		}
		s.findViewById(R.id.btn_logout).performClick();
		assertNull(App.userid);
		// Logout clears both the user in memory and the saved user store.
		assertNull(App.store("user").getString("userid", null));
		assertEquals(LoginActivity.class.getName(), next(s).getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	@Test
	public void about() throws Exception {
		AboutActivity a = start(AboutActivity.class);
		assertEquals("VER:1.0", shown(a, R.id.text_version));
		assertEquals("400-123-4567", shown(a, R.id.text_csphone));
		assertEquals("QQ:800012345", shown(a, R.id.text_csqq));
		// A dialer is registered for exactly this dial intent so that it resolves under
		// Robolectric; filterEquals then compares the action and data of what the screen started.
		Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-123-4567"));
		ResolveInfo dialer = new ResolveInfo();
		dialer.activityInfo = new ActivityInfo();
		dialer.activityInfo.packageName = dialer.activityInfo.name = "dialer";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(dial, dialer);
		a.findViewById(R.id.vg_csphone).performClick();
		assertTrue(dial.filterEquals(next(a)));
		a.findViewById(R.id.vg_csqq).performClick();
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", next(a).getDataString());
		a.findViewById(R.id.vg_version).performClick();
		// The server reports no newer version here, so only the up-to-date toast appears.
		waitForToast("已是最新版本");

		// Contact details saved in the system cache replace the defaults on a newly started
		// screen.
		Cache.saveObject("system", new JSONObject().put("phone", "021-5555").put("qq", "123456"), false);
		a = start(AboutActivity.class);
		assertEquals("021-5555", shown(a, R.id.text_csphone));
		assertEquals("QQ:123456", shown(a, R.id.text_csqq));
	}

	/**
	 * Collects the shown dialogs whose text includes the new-version line for that exact version,
	 * so offers of other versions are not counted.
	 */
	static List<Dialog> offers(String version) {
		List<Dialog> found = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (texts(d.getWindow().getDecorView()).contains("发现新版本 " + version)) found.add(d);
		return found;
	}

	/**
	 * Waits until an offer for the version is shown, then returns the first one.
	 */
	static Dialog offered(String version) {
		waitFor(() -> !offers(version).isEmpty());
		return offers(version).get(0);
	}

	@Test
	@Config(shadows = DownloadShadow.class)
	public void updateAtStartDownloadsAndInstalls() throws Exception {
		// Newer than the app's 1.0, so start-up leads to an offer.
		server.latestVersion = "1.1";
		login("10001", "13800138000", "5f79f78897e032aa"); // no gesture: welcome hands on to the main screen
		// Listening starts before the welcome screen, so every version request is counted.
		Set<Object> pending = pending();
		Activity welcome = start(WelcomeActivity.class);
		welcome.findViewById(R.id.rooter).performClick();
		Activity main = follow(welcome);
		Dialog offer = offered("1.1");
		// Offers are counted only after every request has been answered, so a second offer made
		// late would still be caught.
		waitFor(() -> pending.isEmpty());
		// one offer, on the screen that stays
		assertEquals(1, offers("1.1").size());
		// The dialog's context is unwrapped through ContextWrapper until an activity is reached.
		// That activity must be the main screen, not the welcome screen it left.
		Context owner = offer.getContext();
		while (!(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
		assertSame(main, owner);
		// The positive button enqueues the download with the DownloadManager.
		offer.findViewById(R.id.dialog_pos).performClick();
		DownloadManager dm = app.getSystemService(DownloadManager.class);
		Cursor c = dm.query(new DownloadManager.Query());
		assertTrue(c.moveToFirst());
		long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
		// The URI is the one named in the server's version reply.
		assertTrue(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)).endsWith("/download/app.apk"));
		// Robolectric does not run downloads, so the request is marked successful and the
		// completion broadcast is sent by hand with its id.
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity()); // the receiver returns at once; the install waits 4 s
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file to install is saved as gzb.apk, not under the server's file name.
		assertTrue(install.getData().getPath().endsWith("/gzb.apk"));
	}

	@Test
	public void updateOfferedOnlyWhenNewer() {
		AboutActivity a = start(AboutActivity.class);
		// 1.0 is equal to the app's version and 0.9.9 is older, so both give the up-to-date toast;
		// only 1.0.1 is newer.
		for (String v : new String[] {"1.0", "0.9.9", "1.0.1"}) {
			server.latestVersion = v;
			// Cleared on each round, so the wait needs the toast from this click.
			ShadowToast.reset();
			a.findViewById(R.id.vg_version).performClick();
			if (!v.equals("1.0.1")) waitForToast("已是最新版本");
		}
		offered("1.0.1");
		// Exactly one dialog in all shows that the equal and older versions opened none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void feedback() {
		login("10001", "13800138000", "5f79f78897e032aa");
		FeedbackActivity f = start(FeedbackActivity.class);
		TextView edit = f.findViewById(R.id.edit_feedback);
		View submit = f.findViewById(R.id.btn_submit);
		edit.setText("123456789");
		// Nine characters leave 191, so the limit is 200.
		assertEquals("剩余191字", shown(f, R.id.text_wordcount));
		// The button is still disabled at nine characters and enabled at ten below, so at least
		// ten are needed.
		assertFalse(submit.isEnabled());
		// The field cuts 250 characters down to 200, leaving none.
		edit.setText(new String(new char[250]).replace('\0', '字'));
		assertEquals(200, edit.getText().length());
		assertEquals("剩余0字", shown(f, R.id.text_wordcount));
		edit.setText("1234567890");
		assertTrue(submit.isEnabled());
		submit.performClick();
		waitForToast("感谢您的反馈");
		assertTrue(f.isFinishing());

		// Without a user the server refuses the call; the screen shows a generic failure toast and
		// stays open.
		App.removeUser();
		f = start(FeedbackActivity.class);
		((TextView) f.findViewById(R.id.edit_feedback)).setText("1234567890");
		f.findViewById(R.id.btn_submit).performClick();
		waitForToast("系统繁忙，请稍后再试");
		assertFalse(f.isFinishing());
	}

	@Test
	public void ceshiSwitchesToTestAccount() {
		login("10001", "13800138000", "5f79f78897e032aa");
		FeedbackActivity f = start(FeedbackActivity.class);
		TextView edit = f.findViewById(R.id.edit_feedback);
		// A ceshi: prefix makes the screen ask the server for a test account instead of sending
		// feedback. No development account matches this mobile, so the request is refused and the
		// current user is kept.
		edit.setText("ceshi:13800138000");
		f.findViewById(R.id.btn_submit).performClick();
		waitForToast("不是测试帐号");
		assertEquals("10001", App.userid);
		// The server matches development accounts by mobile or by name, so this value after the
		// prefix is accepted.
		edit.setText("ceshi:ceshi");
		f.findViewById(R.id.btn_submit).performClick();
		waitForToast("已切换到测试帐号18800000000");
		assertEquals("10009", App.userid);
		// The switched account's secret is stored with it, so later calls are signed as that
		// account.
		assertEquals("7e57ace0c0ffee00", App.store("user").getString("secret", null));
		assertFalse(f.isFinishing());
	}

	@Test
	public void permissionsRefusedOrGranted() {
		String read = Manifest.permission.READ_EXTERNAL_STORAGE;
		// AppTestCase grants this permission before each test, so it is denied here first.
		shadowOf(app).denyPermissions(read);
		MainActivity main = start(MainActivity.class);
		// The main screen starts PermissionsActivity for a result, and that intent is reused to
		// start the screen here.
		ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
		PermissionsActivity p = start(PermissionsActivity.class, ask.intent);
		ShadowActivity.PermissionsRequest req = shadowOf(p).getLastRequestedPermission();
		assertArrayEquals(new String[] {read}, req.requestedPermissions);
		next(p); // the system's permission request
		// Denying opens a dialog that points the user to the app's permission settings.
		p.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("请点击\"设置\"-\"权限\"-打开所需权限。"));
		// Its positive button opens the system details page for this package.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = next(p);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.dalvidex.gzb", settings.getDataString());
		// Its negative button finishes the screen with PERMISSIONS_DENIED, and the main screen
		// finishes when it receives that result.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(p.isFinishing());
		assertEquals(PermissionsActivity.PERMISSIONS_DENIED, shadowOf(p).getResultCode());
		shadowOf(main).receiveResult(ask.intent, shadowOf(p).getResultCode(), null);
		assertTrue(main.isFinishing());

		// Once the permission is granted, PermissionsActivity finishes at once with
		// PERMISSIONS_GRANTED, without asking.
		shadowOf(app).grantPermissions(read);
		p = start(PermissionsActivity.class, ask.intent);
		assertTrue(p.isFinishing());
		assertEquals(PermissionsActivity.PERMISSIONS_GRANTED, shadowOf(p).getResultCode());
	}
}
