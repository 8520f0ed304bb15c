/*
 * Hosts the app's five-tab main screen: a pager of five fragments with a bottom bar whose icons
 * and colours follow the selected page, and a header whose buttons and title change per tab. Bar
 * clicks go through onClick, which switches the page, restyles the header and records the tab in
 * indexid; the pager listener then recolours the bar. On creation it may ask the server for an
 * advert dialog, guarded by App.ADVISE_STATE so it is shown at most once until this activity is
 * destroyed. Each resume re-checks the storage read permission and closes the screen if the user
 * refuses it.
 */
package com.dalvidex.gzb.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dalvidex.gzb.App;
import com.dalvidex.gzb.Helper;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.base.FPAdapter;
import com.dalvidex.gzb.fragment.ClubFragment;
import com.dalvidex.gzb.fragment.ExplorerFragment;
import com.dalvidex.gzb.fragment.HomeFragment;
import com.dalvidex.gzb.fragment.MarketFragment;
import com.dalvidex.gzb.fragment.MineFragment;
import com.dalvidex.gzb.utils.Encoder;
import com.dalvidex.gzb.utils.Hint;
import com.dalvidex.gzb.utils.PermissionsChecker;
import com.dalvidex.gzb.utils.Tools;
import com.dalvidex.gzb.view.AdviseDialog;
import com.dalvidex.gzb.view.IconTextView;
import com.dalvidex.gzb.view.MyViewPager;
import com.dalvidex.gzb.volley.VolleyResultCallback;
import com.dalvidex.gzb.volley.VolleyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements OnClickListener,
		VolleyResultCallback {

	private TextView text_title;
	private IconTextView icon_right, icon_back, icon_3, icon_1;
	private RelativeLayout rl_mine_set, rl_club, rl_mine_info, rl_club_info;

	/**
	 * Per tab, index 0 is the unselected icon glyph and index 1 the selected one, in the same
	 * order as vgBar and the fragment list.
	 */
	String[][] textIconBar;

	MyViewPager viewPager;
	ViewGroup[] vgBar;

	/**
	 * Static, so it is shared by every instance; true only during the two-second window after a
	 * first back press.
	 */
	static boolean isExit = false;
	// 重置"再按一次退出"标志
	static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			isExit = false;
		}
	};

	int currenttab = -1;

	int screenwidth;

	ImageView image_over;

	LinearLayout main_lay;
	/**
	 * Tab last chosen through onClick; onClick uses it to pick what the right header icon opens.
	 */
	int indexid = 0;
	private static final int REQUEST_CODE = 0;
	// 所需的全部权限
	static final String[] PERMISSIONS = new String[] {
			 Manifest.permission.READ_EXTERNAL_STORAGE};
	private PermissionsChecker mPermissionsChecker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Helper.blockTopper(this, null, false, "\ue6e0");

		mPermissionsChecker = new PermissionsChecker(this);

		App.checkUpdate(this, false);
		judgeAdIsShow();
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key never reaches super.onKeyDown, so exitApplication alone decides whether the
		// screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApplication();
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	private void exitApplication() {
		// Example: a press at 0 s sets the flag and shows the hint, a press at 1.5 s finishes, but
		// a press at 3 s finds the flag already cleared by the delayed message and shows the hint
		// again.
		if (isExit) {
			finish();
		} else {
			isExit = true;
			Hint.Short(MainActivity.this, "再按一次返回键退出");
			// The delayed empty message reaches the static handler, which clears isExit after 2000
			// ms.
			handler.sendEmptyMessageDelayed(0, 2000);
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		text_title = (TextView) findViewById(R.id.text_title);
		rl_mine_set = (RelativeLayout) findViewById(R.id.rl_mine_set);
		rl_mine_set.setOnClickListener(this);
		rl_mine_info = (RelativeLayout) findViewById(R.id.rl_mine_info);
		rl_club = (RelativeLayout) findViewById(R.id.rl_club);
		rl_club_info = (RelativeLayout) findViewById(R.id.rl_club_info);
		icon_right = (IconTextView) findViewById(R.id.icon_right);
		icon_1 = (IconTextView) findViewById(R.id.icon_1);
		icon_3 = (IconTextView) findViewById(R.id.icon_3);
		icon_1.setOnClickListener(this);
		icon_back = (IconTextView) findViewById(R.id.icon_back);

		viewPager = (MyViewPager) findViewById(R.id.viewpager);
		// Order matters: index i of vgBar must match fragment i and row i of textIconBar, because
		// the pager listener and onClick pair them by position.
		int[] vgid = new int[] { R.id.vg_home, R.id.vg_invest, R.id.vg_club,
				R.id.vg_explorer, R.id.vg_mine };
		vgBar = new ViewGroup[vgid.length];
		for (int i = 0; i < vgBar.length; i++) {
			vgBar[i] = (ViewGroup) findViewById(vgid[i]);
		}

		textIconBar = new String[][] { { "\ue61c", "\ue61d" }, // 首页
				{ "\ue627", "\ue626" }, // 理财
				{ "\ue671", "\ue670" }, // 俱乐部
				{ "\ue67e", "\ue67d" }, // 发现
				{ "\ue613", "\ue612" } // 我的
		};
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		fragments.add(new HomeFragment());
		fragments.add(new MarketFragment());
		fragments.add(new ClubFragment());
		fragments.add(new ExplorerFragment());
		fragments.add(new MineFragment());

		viewPager.setAdapter(new FPAdapter(getSupportFragmentManager(),
				fragments));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Each bar item is expected to hold the icon TextView as child 0 and the title
				// TextView as child 1.
				for (int i = 0; i < vgBar.length; i++) {
					TextView iconview = (TextView) vgBar[i].getChildAt(0);
					TextView titleview = (TextView) vgBar[i].getChildAt(1);

					String icon;
					String color;

					if (i == index) {
						icon = textIconBar[i][1];
						color = "#1e9ff8";
					} else {
						icon = textIconBar[i][0];
						color = "#999999";
					}
					// Only items whose glyph actually changes are restyled, so usually just the
					// old and new tab; of those, the later one in bar order sets icon_right last
					// and decides its glyph.
					if (!icon.equals(iconview.getText())) {
						iconview.setText(icon);
						iconview.setTextColor(Color.parseColor(color));
						titleview.setTextColor(Color.parseColor(color));
						if (i == 1) {
							icon_right.setText("\ue65d");
						} else {
							icon_right.setText("\ue66b");

						}
					}
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}



	@Override
	public void onClick(View v) {

		// Bar clicks are recognised by matching the clicked view's id against the five bar groups;
		// the return below stops them from reaching the header-button checks.
		for (int i = 0; i < vgBar.length; i++) {

			if (vgBar[i].getId() == v.getId()) {

				// Tabs 0 and 1 differ only in the right icon glyph; both show the app name, hide
				// the mine and club headers and show icon_right.
				if (i == 0) {
					text_title.setVisibility(View.VISIBLE);
					text_title.setText(R.string.app_name);
					icon_back.setVisibility(View.GONE);
					rl_mine_set.setVisibility(View.INVISIBLE);
					rl_mine_info.setVisibility(View.INVISIBLE);
					icon_right.setVisibility(View.VISIBLE);

					// Passing false switches pages without the swipe animation.
					viewPager.setCurrentItem(i, false);
					icon_1.setVisibility(View.GONE);
					rl_club.setVisibility(View.GONE);
					rl_club_info.setVisibility(View.GONE);
					indexid = i;
					icon_right.setText("\ue6e0");
				} else if (i == 1) {
					text_title.setVisibility(View.VISIBLE);
					text_title.setText(R.string.app_name);
					icon_back.setVisibility(View.GONE);
					rl_mine_set.setVisibility(View.INVISIBLE);
					rl_mine_info.setVisibility(View.INVISIBLE);
					icon_right.setVisibility(View.VISIBLE);
					viewPager.setCurrentItem(i, false);
					icon_1.setVisibility(View.GONE);
					rl_club.setVisibility(View.GONE);
					rl_club_info.setVisibility(View.GONE);
					indexid = i;

					icon_right.setText("\ue714");

				} else if (i == 2) {

					// The club tab swaps the normal header for the rl_club bar and gives icon_3 a
					// listener that opens RegistrationActivity, or the login screen when no user
					// is logged in.
					icon_1.setVisibility(View.VISIBLE);
					icon_1.setText("\ue67f");
					viewPager.setCurrentItem(i, false);

					rl_mine_set.setVisibility(View.GONE);
					rl_mine_info.setVisibility(View.GONE);
					icon_right.setVisibility(View.GONE);
					icon_back.setVisibility(View.GONE);
					text_title.setVisibility(View.GONE);
					icon_3.setText("\ue739");
					icon_3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (App.userid == null) {
								App.StartLogin(MainActivity.this, false);
							} else {
								Intent intent = new Intent(MainActivity.this,
										RegistrationActivity.class);
								startActivity(intent);
							}
						}
					});

					rl_club.setVisibility(View.VISIBLE);
					rl_club_info.setVisibility(View.GONE);
					indexid = i;

				} else if (i == 3) {
					// Tabs 3 and 4 need a logged-in user; without one the login screen opens and
					// the page, header and indexid stay unchanged.
					if (App.userid == null) {
						App.StartLogin(this, false);
					} else {
						text_title.setVisibility(View.VISIBLE);
						text_title.setText(R.string.app_name);
						icon_back.setVisibility(View.GONE);
						rl_mine_set.setVisibility(View.INVISIBLE);
						rl_mine_info.setVisibility(View.INVISIBLE);
						icon_right.setVisibility(View.VISIBLE);
						viewPager.setCurrentItem(i, false);
						icon_1.setVisibility(View.GONE);
						rl_club.setVisibility(View.GONE);
						rl_club_info.setVisibility(View.GONE);
						indexid = i;

						icon_right.setText("\ue6e0");
					}
				} else if (i == 4) {

					if (App.userid == null) {
						App.StartLogin(this, false);
					} else {
						text_title.setVisibility(View.VISIBLE);
						// The title shows the user's mobile number after Encoder.markMobile,
						// trimmed.
						text_title.setText(Encoder.markMobile(App.mobile)
								.trim());

						viewPager.setCurrentItem(i, false);
						rl_mine_set.setVisibility(View.VISIBLE);
						rl_mine_info.setVisibility(View.GONE);
						icon_right.setVisibility(View.GONE);
						icon_back.setVisibility(View.GONE);
						icon_1.setVisibility(View.GONE);
						rl_club.setVisibility(View.GONE);
						rl_club_info.setVisibility(View.GONE);
						indexid = i;
					}
				}

				return;

			}
		}

		// With a logged-in user, the right icon opens the balance screen when indexid is 1 and the
		// share popup on any other tab; otherwise it starts login.
		if (R.id.icon_right == v.getId()) {
			if (App.userid != null) {
				if (indexid == 1) {
					Intent intent = new Intent(this, MybalanceActivity.class);
					startActivity(intent);
				} else {
					Helper.sharePopuper(this);
				}
			} else {
				App.StartLogin(this, false);
			}

		} else if (R.id.icon_1 == v.getId()) {

			 callPhone("4001234567");

		} else if (R.id.rl_mine_set == v.getId()) {
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);

		} else {
			// Any other clicked view goes to the app-wide handler.
			App.onCommonClick(this, v);
		}
	}

	/**
	 * 拨打客服电话
	 */
	public void callPhone(String phoneNum) {
		String tel = "tel:400-123-4567";
		// ACTION_DIAL only fills in the dialer, so no call permission is needed; the
		// resolveActivity check avoids starting an intent that no installed app can handle.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	/**
	 * 判断是否显示广告对话框
	 */
	public void judgeAdIsShow() {
		Log.e("tag", App.ADVISE_STATE+"");
		// ADVISE_STATE becomes true once a dialog is shown and is reset in onDestroy, so a
		// recreated MainActivity asks the server again.
		if (!App.ADVISE_STATE) {//为false时请求服务器
			requestServer();
		}
	}

	/**
	 * 请求服务器
	 */
	public void requestServer() {
		Map<String, String> params = new HashMap<String, String>();
		// Both result callbacks go to this activity, which implements VolleyResultCallback; the
		// request carries no parameters, only the headers from Tools.
		new VolleyUtils(this, App.API_URL + "appdialog", params, this,
				Tools.getParamsHeaders());
	}

	public void onAdviseDialogResponse(JSONObject response)
			throws JSONException {
		try {
			boolean isResult = response.getBoolean("result");
			Log.e("tag", response + "");
			if (isResult) {
				App.ADVISE_STATE = true;
				JSONObject data = response.getJSONObject("data");
				AdviseDialog dialog = new AdviseDialog(data.getString("url"),
						data.getString("message"), data.getString("title"),
						data.getString("type"), data.getString("img"),
						data.getString("buttonimg"));
				dialog.show(getFragmentManager(), "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(String response) {
		JSONObject jsonobject;
		try {
			// A "result" of true means a dialog should be shown; its six fields are read from
			// "data" and any missing key throws JSONException, which is logged and leaves the
			// dialog unshown.
			jsonobject = new JSONObject(response);
			boolean isResult = jsonobject.getBoolean("result");
			Log.e("tag", response+"");
			if (isResult) {
				// Set before the dialog is built, so the flag stays true even if reading "data"
				// then fails.
				App.ADVISE_STATE = true;
				JSONObject data = jsonobject.getJSONObject("data");
				AdviseDialog dialog = new AdviseDialog(data.getString("url"),
						data.getString("message"), data.getString("title"),
						data.getString("type"), data.getString("img"),
						data.getString("buttonimg"));
				// Shown through the framework fragment manager, not the support one the pager
				// uses.
				dialog.show(getFragmentManager(), "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(VolleyError error) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag lets the next MainActivity request the advert dialog again.
		App.ADVISE_STATE = false;
		Log.e("tag", "onDestroy");
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    // Runs on each resume, so returning from settings without the permission starts the
	    // request screen again.
	    if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
	        startPermissionsActivity();
	    }
	}
	
	private void startPermissionsActivity() {
	    PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    // 拒绝时, 关闭页面, 缺少主要权限, 无法运行
	    if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
	        finish();
	    }
	}
}
