/*
 * Holds the app-wide state and entry points for the other screens. onCreate reads the two base
 * URLs from the manifest meta-data and the logged-in user from the "user" store into static
 * fields, and the methods below read those fields. Network calls share one Volley queue that is
 * built on first use. JSON replies reach an AmyJsonListener with the headers() signature attached,
 * and a failure shows a toast and closes any LoadingDialog on the calling screen. store, queue,
 * getVersion and download all go through instance, so they need onCreate to have run first.
 */
package com.dalvidex.gzb;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.dalvidex.gzb.activity.LoginActivity;
import com.dalvidex.gzb.activity.WebActivity;
import com.dalvidex.gzb.net.AmyImageListener;
import com.dalvidex.gzb.net.AmyJsonListener;
import com.dalvidex.gzb.net.AmyJsonRequest;
import com.dalvidex.gzb.net.AmyRequest;
import com.dalvidex.gzb.utils.Encoder;
import com.dalvidex.gzb.utils.FileStore;
import com.dalvidex.gzb.utils.Hint;
import com.dalvidex.gzb.utils.IconFont;
import com.dalvidex.gzb.utils.Store;
import com.dalvidex.gzb.utils.Tools;
import com.dalvidex.gzb.utils.Utils;
import com.dalvidex.gzb.view.LoadingDialog;
import com.dalvidex.gzb.widget.DialogBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {

	/**
	 * Set once in onCreate; the static helpers reach the context, the queue and resources through
	 * it.
	 */
	public static App instance;
	/**
	 * The logged-in user, null when nobody is logged in. setUser and removeUser keep these fields
	 * and the "user" store in step, and headers() signs requests with userid and secret.
	 */
	public static String userid, mobile, secret;
	public static boolean ADVISE_STATE = false;
	public static String API_URL, APP_URL;
	/**
	 * Built by queue() on first use and then kept for the life of the application.
	 */
	private RequestQueue queue;

	@Override
	public void onCreate() {
		super.onCreate();
		// This must come first, because store() and getApplicationMeta below both go through
		// instance.
		instance = this;
		API_URL = getApplicationMeta("API_URL");
		APP_URL = getApplicationMeta("APP_URL");
		Store user = store("user");
		// The null defaults mean that a fresh install or a logged-out user leaves userid null,
		// which Tools.judgeEntryLogin treats as not logged in.
		userid = user.getString("userid", null);
		mobile = user.getString("mobile", null);
		secret = user.getString("secret", null);
		IconFont.initIcontype();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// The WeChat API is registered here, so Helper.share can send requests at any later time.
		Helper.wxapi = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(this, Helper.WX_APP_ID, false);
		Helper.wxapi.registerApp(Helper.WX_APP_ID);
	}

	public static Store store(String name) {
		return new Store(instance, name);
	}

	public static void setUser(String userid, String mobile, String secret) {
		App.userid = userid;
		App.mobile = mobile;
		App.secret = secret;
		// All three keys are written in one commit, so the stored user matches the static fields.
		store("user").put("userid", userid).put("mobile", mobile).put("secret", secret).commit();
	}

	public static void removeUser() {
		userid = mobile = secret = null;
		store("user").remove("userid").remove("mobile").remove("secret").commit();
	}

	/**
	 * Does the same as enterLogin; askLogin and Tools.judgeEntryLogin call it under this name.
	 */
	public static void StartLogin(Activity activity, boolean finish) {
		enterLogin(activity, finish);
	}

	public static void enterLogin(Activity activity, boolean finish) {
		activity.startActivity(new Intent(activity, LoginActivity.class));
		// finish closes the calling screen, so pressing back does not return to it.
		if (finish) activity.finish();
	}

	/** Asks in a dialog first; 登录 opens the login screen. */
	public static void askLogin(final Activity activity, final boolean finish) {
		// The dialog is not cancelable, so only its two buttons close it; the finish flag reaches
		// the login call only when 登录 is tapped.
		DialogBuilder.builder(activity).setCancelable(false).setTitle("工资宝提示").setMessage("请先登录").setPositiveButton("登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartLogin(activity, finish);
			}
		}).setNegativeButton("取消", null).show();
	}

	public static void enterIndex(Activity activity, boolean finish) {
		// The screen is started by an action string rather than a class, so intent resolution
		// picks the screen that answers it.
		activity.startActivity(new Intent("com.dalvidex.gzb.intent.INDEX"));
		if (finish) activity.finish();
	}

	public static void startBrowser(Context context, String url, String title) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	/** The shared click handler: the view's tag is a link that Tools.jumpLink follows. */
	public static void onCommonClick(Activity activity, View view) {
		if (view.getTag() instanceof String) {
			Tools.jumpLink((String) view.getTag(), activity);
		}
	}

	public static void disableView(View v) {
		// 500 ms is the default pause, so a quick second tap on the same view is ignored during
		// that time.
		disableView(v, 500);
	}

	public static void disableView(final View v, long ms) {
		v.setEnabled(false);
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, ms);
	}

	static RequestQueue queue() {
		// The queue is created once from the application context, so it outlives any single
		// screen.
		if (instance.queue == null) instance.queue = Volley.newRequestQueue(instance);
		return instance.queue;
	}

	static Response.ErrorListener errorListener(final AmyRequest request) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Activity activity = request.activity();
				// A screen that is finishing gets no toast.
				if (activity != null && !activity.isFinishing()) Hint.Short(activity, "网络连接失败，请稍后再试");
				// no reply comes: the screen's loading dialog closes, so that it may be tried again
				if (activity instanceof FragmentActivity) {
					for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
						if (f instanceof LoadingDialog && f.isAdded()) ((LoadingDialog) f).dismiss();
					}
				}
			}
		};
	}

	public static void request(final AmyRequest request, final AmyJsonListener listener) {
		// The method, url and params come from the AmyRequest. headers(null) builds a fresh map,
		// so each request carries the user's signature as it stands when the request is queued.
		queue().add(new AmyJsonRequest(request.method(), request.url(), request.param(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					listener.onResponse(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, errorListener(request), headers(null)));
	}

	public static void request(final AmyRequest request, final AmyImageListener listener) {
		// A max width and height of 0 make Volley decode the bitmap at full size. Image requests
		// get no headers.
		queue().add(new ImageRequest(request.url(), new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				listener.onResponse(bitmap);
			}
		}, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, errorListener(request)));
	}

	/** Adds the held user's AUTHORIZATION and the app version to the given headers. */
	public static Map<String, String> headers(Map<String, String> map) {
		if (map == null) map = new HashMap<String, String>();
		// Example: userid "42" and secret "s" give md5("42:s") followed by "42", that is 32 hex
		// characters and then the id. With no user, this line adds no AUTHORIZATION header.
		if (userid != null) map.put("AUTHORIZATION", Encoder.md5(userid + ":" + secret) + userid);
		// The version is sent on every request, even when logged out; it is "" when the package
		// lookup fails.
		map.put("APPVER", getVersion());
		return map;
	}

	/** Shows the cached copy of an image, else fetches, caches and shows it; reload skips the cache. */
	public static void imageLoader(Activity activity, final ImageView imageView, final String url, final boolean png, boolean reload) {
		// Reading and saving must use the same url and png flag, because both FileStore calls take
		// them.
		if (!reload && FileStore.imageExists(url, png)) {
			imageView.setImageBitmap(FileStore.imageBitmap(url, png));
			return;
		}
		AmyRequest.from(activity).get(url).submit(new AmyImageListener() {
			@Override
			public void onResponse(Bitmap bitmap) {
				// The image is saved before it is shown, so the next call without reload finds it
				// in the cache.
				FileStore.imageSave(url, bitmap, png);
				imageView.setImageBitmap(bitmap);
			}
		});
	}

	public static String buildLocation(String path) {
		// One leading slash is dropped, so "/news" and "news" both give APP_URL + "news".
		return APP_URL + (path.startsWith("/") ? path.substring(1) : path);
	}

	public static String getVersion() {
		try {
			return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getApplicationMeta(String name) {
		return Utils.getMetaValue(instance, name);
	}

	/** Asks the server for the latest version; a newer one is offered and downloaded. */
	public static void checkUpdate(final Activity activity, final boolean manual) {
		AmyRequest.from(activity).get("version").submit(new AmyJsonListener() {
			@Override
			public void onResponse(JSONObject response) throws JSONException {
				// a screen that is closing (the welcome screen hands on to the main one) offers nothing
				if (!response.getBoolean("result") || activity.isFinishing()) return;
				final JSONObject data = response.getJSONObject("data");
				// The dialog shows only when the server's version is strictly newer than the
				// installed one. For example, "1.2.10" against "1.2.9" gives 1 and the dialog
				// shows; equal versions fall through to the manual hint.
				if (compareVersion(data.getString("version"), getVersion()) > 0) {
					DialogBuilder.builder(activity).setCancelable(false).setTitle("发现新版本 " + data.getString("version"))
							.setMessage(data.optString("message")).setPositiveButton("立即更新", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Starts a system download of the url given in data; nothing
									// here installs the file.
									download(data.optString("url"));
								}
							}).setNegativeButton("以后再说", null).show();
				} else if (manual) {
					Hint.Short(activity, "已是最新版本");
				}
			}
		});
	}

	/**
	 * Compares the dot-separated numbers part by part, with a missing part counting as 0. "1.2"
	 * and "1.2.0" give 0, and "1.10" against "1.9" gives 1. A part that is not a plain integer
	 * throws NumberFormatException.
	 */
	static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
			if (p != q) return p < q ? -1 : 1;
		}
		return 0;
	}

	static long download(String url) {
		// DownloadManager runs the download outside the app and lists it under the app's name; the
		// file goes to the public Downloads folder as gzb.apk.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(instance.getString(R.string.app_name));
		request.setMimeType("application/vnd.android.package-archive");
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "gzb.apk");
		Hint.Short(instance, "正在下载新版本");
		// Returns the id that DownloadManager gives the queued download; checkUpdate ignores it.
		return ((DownloadManager) instance.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}

	/** Switches to the named test account when the server says it is one. */
	public static void setDevelop(String username) {
		// The request is built with no activity, so the toasts below use the application instance
		// instead of a screen.
		AmyRequest.from(null).get("develop").param("username", username).submit(new AmyJsonListener() {
			@Override
			public void onResponse(JSONObject response) throws JSONException {
				if (response.getBoolean("result")) {
					JSONObject user = response.getJSONObject("data");
					// Replaces the logged-in user just as a login would, so the test account is
					// also stored.
					setUser(user.getString("userid"), user.getString("mobile"), user.getString("secret"));
					Hint.Short(instance, "已切换到测试帐号" + user.getString("mobile"));
				} else {
					Hint.Short(instance, response.getString("data"));
				}
			}
		});
	}
}
