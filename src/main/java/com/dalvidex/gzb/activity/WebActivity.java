/*
 * Hosts a WebView for the url and title passed in the starting intent, with a title bar, progress
 * bar, error view, pull-to-refresh and an optional menu link. Pages on the app's own site get the
 * MyWebViewJavascript bridge as "viewer" and the headers from App.headers; other start pages load
 * with no headers. Bridge calls are posted to handler, which also shows the menu (message 1) and
 * enables refresh (message 2). A close broadcast, sent by closeTask, finishes every WebActivity
 * still holding its receiver, and payment results return through onActivityResult.
 */
package com.dalvidex.gzb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.Helper;
import com.dalvidex.gzb.Pay;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.fragment.MineFragment;
import com.dalvidex.gzb.utils.Hint;
import com.dalvidex.gzb.utils.Network;
import com.dalvidex.gzb.utils.Tools;
import com.dalvidex.gzb.view.CustomSwipeRefreshLayout;
import com.dalvidex.gzb.view.IconTextView;
import com.dalvidex.gzb.view.WebDialog;
import com.dalvidex.gzb.widget.DialogBuilder;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({"JavascriptInterface", "DefaultLocale", "HandlerLeak"})
public class WebActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshLayout.CanChildScrollUpCallback {

	private RelativeLayout rl_web_intro;

	private TextView tv_web_title, tv_web_intro;

	private IconTextView ic_web_back, ic_web_intro;

	private CustomSwipeRefreshLayout sw_web_view;

	private String url, title;

	private Map<String, String> headers = new HashMap<>();

	private ProgressBar progressBar;

	private WebView mWebView;

	private ViewGroup errorView;

	private String closeActionName = "com.dalvidex.gzb.action.closewebativity";

	// Posted 3000 ms after each page start, it hides the progress bar even if loading has not
	// reached 100.
	private Runnable runnable = new Runnable() {
		public void run() {
			timeoutAction();
		}
	};

	// Records whether broadcastReceiver is currently registered, because onReceive unregisters it
	// itself before onDestroy runs.
	private boolean receiverRegistered;

	// Nothing unregisters the receiver in onPause or onStop, so a WebActivity left under another
	// screen still receives the close broadcast and finishes too.
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			unregisterReceiver(this);
			receiverRegistered = false;
			finish();
		}
	};

	// Both are set by the page through the bridge's menu call. While menuStr is empty, the menu
	// layout stays hidden.
	private String menuLinkUrl = "", menuStr = "";

	// Runs on the main thread for the bridge. what 1 shows the menu layout in place of the close
	// icon, and what 2 lets pull-to-refresh start.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				rl_web_intro.setVisibility(View.VISIBLE);
				ic_web_intro.setVisibility(View.INVISIBLE);
			} else if (msg.what == 2) {
				sw_web_view.setEnabled(true);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_web);
		rl_web_intro = (RelativeLayout) findViewById(R.id.rl_web_intro);
		tv_web_title = (TextView) findViewById(R.id.tv_web_title);
		tv_web_intro = (TextView) findViewById(R.id.tv_web_intro);
		ic_web_back = (IconTextView) findViewById(R.id.ic_web_back);
		ic_web_intro = (IconTextView) findViewById(R.id.ic_web_intro);
		sw_web_view = (CustomSwipeRefreshLayout) findViewById(R.id.sw_web_refresh);
		mWebView = (WebView) findViewById(R.id.wv_custom);
		ic_web_back.setOnClickListener(this);
		rl_web_intro.setOnClickListener(this);
		ic_web_intro.setOnClickListener(this);
		sw_web_view.setOnRefreshListener(this);
		sw_web_view.setCanChildScrollUpCallback(this);
		sw_web_view.setColorSchemeColors(Color.GRAY, Color.CYAN, Color.GREEN, Color.BLUE);
		// Pull-to-refresh stays off until a page calls enablerefresh through the bridge.
		sw_web_view.setEnabled(false);
		headers = App.headers(null);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		tv_web_title.setText(title);
		if (!TextUtils.isEmpty(menuStr)) {
			rl_web_intro.setVisibility(View.VISIBLE);
			ic_web_intro.setVisibility(View.INVISIBLE);
		} else {
			rl_web_intro.setVisibility(View.INVISIBLE);
			ic_web_intro.setVisibility(View.VISIBLE);
		}
		errorView = (ViewGroup) findViewById(R.id.wv_error);
		progressBar = (ProgressBar) findViewById(R.id.pb_web_view_progress);
		startWebView(url, title);
	}

	@Override
	public void onResume() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(closeActionName);
		// The receiver is registered again on every resume; see broadcastReceiver for how it is
		// released.
		registerReceiver(broadcastReceiver, intentFilter);
		receiverRegistered = true;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// a screen closed otherwise than by the close broadcast still holds its receiver
		if (receiverRegistered) unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/** Only pages of the app's own site get the script bridge and the user's headers. */
	static boolean ownSite(String url) {
		Uri own = Uri.parse(App.APP_URL), page = Uri.parse(url == null ? "" : url);
		return TextUtils.equals(own.getScheme(), page.getScheme()) && TextUtils.equals(own.getAuthority(), page.getAuthority());
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first and closes the screen only when there is no history
		// left.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	void startWebView(String url, String title) {
		final String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		WebSettings ws = mWebView.getSettings();
		ws.setAllowFileAccess(true);
		ws.setAppCachePath(appCachePath);
		ws.setDatabaseEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setJavaScriptEnabled(true);
		ws.setLoadWithOverviewMode(true);
		ws.setNeedInitialFocus(false);
		ws.setUseWideViewPort(true);
		ws.setSupportMultipleWindows(true);
		ws.setTextZoom(100);
		// Consuming every long press keeps the WebView's own long-press handling from running.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// headers is cleared for a foreign start page, so later in-place loads from
		// shouldOverrideUrlLoading also go without headers.
		if (ownSite(url)) mWebView.addJavascriptInterface(new MyWebViewJavascript(), "viewer");
		else headers.clear();
		mWebView.setWebChromeClient(new MyChromeViewClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.loadUrl(url, headers);
	}

	void loginDialog() {
		App.askLogin(this, true);
	}

	// removeCallbacks drops any other pending copy of runnable, so only a new page start schedules
	// it again.
	private void timeoutAction() {
		progressBar.setVisibility(View.GONE);
		handler.removeCallbacks(runnable);
	}

	// Broadcasts the close action so other open web screens finish, sets MineFragment.mustreload,
	// then finishes this screen.
	public void closeTask() {
		Intent intent = new Intent();
		intent.setAction(closeActionName);
		sendBroadcast(intent);
		MineFragment.mustreload = true;
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ic_web_back:
			finish();
			break;
		case R.id.rl_web_intro:
			// Does nothing until the page has supplied a menu link.
			if (!TextUtils.isEmpty(menuLinkUrl)) {
				Tools.jumpLink(menuLinkUrl, WebActivity.this);
			}
			break;
		case R.id.ic_web_intro:
			closeTask();
			break;
		case R.id.wv_error:
			// Tapping the error view reloads the page and shows it again. If the reload fails,
			// onNetworkError hides it once more.
			mWebView.reload();
			mWebView.setVisibility(View.VISIBLE);
			Hint.Short(WebActivity.this, "正在重新加载，请稍候");
			App.disableView(view, 2000);
			break;
		default:
			App.onCommonClick(this, view);
			break;
		}
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only UNKNOWN_TYPE, which is reported when the navigation did not start on a hit
			// element such as a tapped link, can stay in this WebView. Any other hit type opens a
			// new WebActivity that gets only the url and no intent title.
			int type = view.getHitTestResult().getType();
			// a link that leaves the site, or comes back to it, opens in a screen of its own
			if (type == WebView.HitTestResult.UNKNOWN_TYPE && ownSite(url) == ownSite(WebActivity.this.url)) {
				view.loadUrl(url, headers);
			} else {
				Intent intent = new Intent(WebActivity.this, WebActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
			// Returning true in both branches means the WebView never loads a url on its own, so
			// every load passes through the headers decision above.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Any load error, whatever its code, swaps in the error view.
			onNetworkError(view);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			// An HTTP auth challenge is met with the app's login prompt rather than credentials.
			loginDialog();
		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Every page start schedules the timeout runnable again.
			handler.postDelayed(runnable, 3000);
		}

	}

	class MyChromeViewClient extends WebChromeClient {

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// A later title from a page, while online, hides the error view that onNetworkError
			// showed. A title starting with http, such as a bare address, leaves the bar text as
			// it was.
			if (Network.isOnline(WebActivity.this) && !title.equals("找不到网页")) {
				errorView.setVisibility(View.GONE);
				if (title != null && !title.startsWith("http")) {
					tv_web_title.setText(title);
				}
			}
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// At 100 the bar is hidden; any lower value shows the bar with that progress.
			if (progress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// The dialog cannot be cancelled, so the page's alert stays blocked until the button
			// confirms result.
			DialogBuilder.builder(WebActivity.this).setCancelable(false).setTitle("工资宝提示").setMessage(message).setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					result.confirm();
				}
			}).show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// The positive button confirms and the negative button cancels, so the page's
			// confirm() gets true or false.
			DialogBuilder.builder(WebActivity.this).setCancelable(false).setTitle("工资宝提示").setMessage(message).setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					result.confirm();
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					result.cancel();
				}
			}).show();
			return true;
		}

	}

	// Hides the page, shows the error view and passes the network-error title to
	// Helper.blockTopper. onReceivedTitle undoes the first two when a page later loads.
	public void onNetworkError(WebView mWebView) {
		mWebView.setVisibility(View.INVISIBLE);
		errorView.setVisibility(View.VISIBLE);
		Helper.blockTopper(this, "网络错误", true);
	}

	// Each method posts its UI work instead of doing it in place, since the WebView calls these
	// methods on a thread other than the main one.
	final class MyWebViewJavascript {

		@JavascriptInterface
		public void hint(final String hint) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Hint.Short(WebActivity.this, hint);
				}
			});
		}

		@JavascriptInterface
		public void close() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					closeTask();
				}
			});
		}

		@JavascriptInterface
		public void finish() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					WebActivity.this.finish();
				}
			});
		}

		@JavascriptInterface
		public void share() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Helper.sharePopuper(WebActivity.this);
				}
			});
		}

		@JavascriptInterface
		public void pay(final String serviceAndCode) {
			handler.post(new Runnable() {
				@SuppressLint("DefaultLocale")
				@Override
				public void run() {
					// The input has the form service:code. For example, "baofoo:ab:cd" gives the
					// service "baofoo" and the code "ab:cd"; the code is taken by substring, so
					// colons inside it are kept. "baofoo" matches in any letter case, "union" only
					// exactly, and text with no colon does nothing.
					String[] array = serviceAndCode.split(":");
					String serviceString = array[0];
					if (array.length > 1) {
						String payCodeString = serviceAndCode.substring(serviceString.length() + 1);
						if (serviceString.equalsIgnoreCase("baofoo")) {
							Pay.baofoo(WebActivity.this, payCodeString);
						} else if (serviceString.equals("union")) {
							Pay.union(WebActivity.this, payCodeString);
						}
					}
				}
			});
		}

		@JavascriptInterface
		public void linkto(final String index) {
			// finish() here is the bridge's own finish, so the jump and the close are both posted
			// and run in that order.
			redirect(index);
			finish();
		}

		@JavascriptInterface
		public void redirect(final String index) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Tools.jumpLink(index, WebActivity.this);
				}
			});
		}

		@JavascriptInterface
		public void notice(final String imageURL, final String linkURL) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Text not starting with "h" is shown in a message dialog whose confirm button
					// opens linkURL. A value starting with "h" is treated as an image address and
					// shown in a WebDialog.
					if (!imageURL.substring(0, 1).equals("h")) {
						DialogBuilder.builder(WebActivity.this).setCancelable(false).setTitle("工资宝提示").setMessage(imageURL).setPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Tools.jumpLink(linkURL, WebActivity.this);
								DialogBuilder.builder(WebActivity.this).dismiss();
							}
						}).setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogBuilder.builder(WebActivity.this).dismiss();
							}
						}).show();
					} else {
						WebDialog webDialog = new WebDialog(imageURL, linkURL);
						webDialog.show(getFragmentManager(), "");
					}
				}
			});
		}

		@JavascriptInterface
		public void enablerefresh() {
			// Message 2 makes handler enable the swipe layout.
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
		}

		@JavascriptInterface
		public void menu(final String text, String linkURL) {
			// The fields are written on the bridge thread. Only the view changes are posted:
			// through handler for visibility and through the text view's own post for the text.
			// Empty text stores the values but leaves the menu hidden.
			menuStr = text;
			menuLinkUrl = linkURL;
			if (!TextUtils.isEmpty(text)) {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
				tv_web_intro.post(new Runnable() {
					@Override
					public void run() {
						tv_web_intro.setText(text);
					}
				});
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 100, PAY_RESULT "1" or a PAY_MESSAGE containing the success text counts
		// as paid, and no data means cancelled. Any other request code reads pay_result and
		// compares it with success, fail or cancel, ignoring case.
		if (requestCode == 100) {
			if (data != null && data.getExtras() != null) {
				String result = data.getExtras().getString("PAY_RESULT");
				String message = data.getExtras().getString("PAY_MESSAGE");
				Hint.Short(WebActivity.this, message);
				if ("1".equals(result) || message.contains("成功")) {
					paySuccess();
				}
			} else {
				Hint.Short(WebActivity.this, "支付已经被取消");
			}
		} else {
			String payResult = data != null && data.getExtras() != null ? data.getExtras().getString("pay_result") : null;
			if (payResult != null) {
				if (payResult.equalsIgnoreCase("success")) {
					Hint.Short(WebActivity.this, "支付成功");
					paySuccess();
				} else if (payResult.equalsIgnoreCase("fail")) {
					Hint.Short(WebActivity.this, "支付失败");
				} else if (payResult.equalsIgnoreCase("cancel")) {
					Hint.Short(WebActivity.this, "支付取消");
				}
			}
		}
	}

	void paySuccess() {
		// closeTask first finishes this screen and the other web screens, then the success page
		// opens in a fresh WebActivity at the address from App.buildLocation.
		closeTask();
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", App.buildLocation("/success/recharge"));
		startActivity(intent);
		finish();
	}

	@Override
	public void onRefresh() {
		// Reloads only when the page is scrolled to the top. Refresh is then locked for 1500 ms,
		// after which the spinner stops and refresh is enabled again.
		if (!sw_web_view.canChildScrollUp()) {
			mWebView.reload();
			mWebView.setVisibility(View.VISIBLE);
			sw_web_view.setEnabled(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					sw_web_view.setRefreshing(false);
					sw_web_view.setEnabled(true);
				}
			}, 1500);
		}
	}

	@Override
	public boolean canSwipeRefreshChildScrollUp() {
		// Any vertical scroll counts as being able to scroll up, so the swipe gesture only starts
		// at the very top.
		return mWebView.getScrollY() > 0;
	}

}
