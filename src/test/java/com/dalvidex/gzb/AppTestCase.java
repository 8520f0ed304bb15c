package com.dalvidex.gzb;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue.RequestEvent;
import com.dalvidex.gzb.server.StubServer;

import java.util.concurrent.Callable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the stand-in server, started once on the port that the
 * manifest's API_URL names and reset to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static StubServer server;
	protected Application app;

	@Before
	public void startServer() {
		// The manifest points the app at port 8765; -Dstub.port moves both to another port.
		int port = Integer.getInteger("stub.port", 8765);
		server = StubServer.start(port);
		server.reset();
		app = RuntimeEnvironment.getApplication();
		App.API_URL = App.API_URL.replace(":8765/", ":" + port + "/");
		App.APP_URL = App.APP_URL.replace(":8765/", ":" + port + "/");
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/** Runs the main looper until the condition holds, as replies arrive from the server. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 8000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) return;
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The app's requests queued from now on and not yet answered. */
	protected static Set<Object> pending() {
		Set<Object> pending = ConcurrentHashMap.newKeySet();
		App.queue().addRequestEventListener((r, e) -> {
			if (e == RequestEvent.REQUEST_QUEUED) pending.add(r);
			else if (e == RequestEvent.REQUEST_FINISHED) pending.remove(r);
		});
		return pending;
	}

	/** Points the app's requests at a port where nothing answers, as when the network fails. */
	protected static void serverUnreachable() throws java.io.IOException {
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			App.API_URL = "http://localhost:" + closed.getLocalPort() + "/api/";
		}
	}

	protected static void waitForToast(final String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The intent the activity started last, or null. */
	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens the screen that the activity started, as the device would. */
	protected static Activity follow(Activity activity) throws Exception {
		Intent intent = next(activity);
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		String name = intent.getComponent() != null ? intent.getComponent().getClassName() : info.activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	protected static void login(String userid, String mobile, String secret) {
		App.setUser(userid, mobile, secret);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Every shown text under the view, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}
}
