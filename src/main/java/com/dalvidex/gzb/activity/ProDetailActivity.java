/*
 * Shows one investment product, identified by the "id" intent extra, and lets the user dial
 * support, open the invest page or use a profit-calculator popup. Detail data can come from a JSON
 * string in the "detail" extra, which is rendered at once, from a copy saved in the instance
 * state, or from the "wealth/detail" endpoint. When offline, Cache entries keyed "prodetail_" + id
 * are used instead. Each loaded result passes through onDetailTrue, which keeps detailObject and
 * renders it, and it is cached only when it came from the server. renderView also sets the day
 * field, which the calculator uses to scale interest.
 */
package com.dalvidex.gzb.activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.Cache;
import com.dalvidex.gzb.Helper;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.net.AmyJsonListener;
import com.dalvidex.gzb.net.AmyRequest;
import com.dalvidex.gzb.utils.Encoder;
import com.dalvidex.gzb.utils.Hint;
import com.dalvidex.gzb.utils.Network;
import com.dalvidex.gzb.view.IconTextView;
import com.dalvidex.gzb.widget.RefreshActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ProDetailActivity extends RefreshActivity implements OnClickListener {
	private TextView textRate, textEnddate, textTitle, textAmount, textData, textStartdata, textSecurity, textend, textIntro,
			textStartper, textCount;
	private IconTextView kefu;
	private JSONObject detailObject, initObject;
	private View topper, vgTrade;
	private PopupWindow popuper;
	private String investId;
	private int day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// investId must be read before parseSavedInstanceState, because that method builds the
		// cache key from it.
		investId = this.getIntent().getStringExtra("id");

		parseSavedInstanceState(savedInstanceState);

		setContentView(R.layout.activity_prodetail);

		topper = findViewById(R.id.block_topper);
		super.initRefreshSetting(findViewById(R.id.re_main));
		Helper.blockTopper(this, "产品详情", true, false);
		textTitle = (TextView) findViewById(R.id.text_detail_title);
		textRate = (TextView) findViewById(R.id.text_detail_rate1);
		textCount = (TextView) findViewById(R.id.text_detail_count);
		textAmount = (TextView) findViewById(R.id.text_detail_amount);
		textData = (TextView) findViewById(R.id.text_detail_data);
		textEnddate = (TextView) findViewById(R.id.text_detail_enddate);
		textStartdata = (TextView) findViewById(R.id.text_detail_startdata);
		textStartper = (TextView) findViewById(R.id.text_detail_startper);
		textend = (TextView) findViewById(R.id.text_detail_end);
		textIntro = (TextView) findViewById(R.id.text_detail_intro);
		textSecurity = (TextView) findViewById(R.id.text_detail_security);
		kefu = (IconTextView)findViewById(R.id.kefu);
		kefu.setText("\ue66d"+" 电话预约");
		kefu.setOnClickListener(this);
		vgTrade = findViewById(R.id.vg_detail_trade);
		vgTrade.setOnClickListener(this);

		// The detail extra only gives a first display: detailObject stays null, so onResume still
		// requests fresh data. A missing or malformed extra is ignored.
		try {
			initObject = new JSONObject(getIntent().getStringExtra("detail"));
			renderView(initObject);
		} catch (Exception e) {
		}
	}

	@Override
	public void onLoadRefresh() {
		initDetail();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		if (detailObject != null)
			state.putString("prodetail", detailObject.toString());
	}

	public void parseSavedInstanceState(Bundle state) {
		if (state != null) {
			String saved = state.getString("prodetail");
			if (saved != null) {
				try {
					detailObject = new JSONObject(saved);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The cache fallback applies only on a restore (state is non-null) that had no saved
			// detail while the device is offline.
			if (detailObject == null && Network.isOffline(this))
				detailObject = Cache.readObject("prodetail_" + investId, false);
		}
	}

	@Override
	public void onResume() {
		// A restored or already loaded detail is rendered without a request; otherwise a load
		// starts on every resume until one succeeds.
		if (detailObject == null)
			initDetail();
		else
			renderView(detailObject);
		super.onResume();
	}

	void renderView(JSONObject detailObject) {
		try {
			// A missing key ends rendering at that point, so the later views keep their previous
			// text.
			textRate.setText(detailObject.getString("rate") + "%");// 预期利率
			textRate.getPaint().setFakeBoldText(true);
			textEnddate.setText(detailObject.getString("cashdate"));// 到账日期
			textAmount.setText(Encoder.moneyNumber(detailObject.getString("amount")) + "元");// 投资金额
			// day is kept in a field because the calculator reads it; begin and end dates 30 days
			// apart give day = 30 and the text "30天".
			day = daysBetween(detailObject.getString("begindate"),detailObject.getString("enddate") );
			textData.setText(day+ "天");
			textStartdata.setText(detailObject.getString("begindate"));
			textStartper.setText(Encoder.moneyNumber(detailObject.getString("minmoney"))+"元");
			textend.setText(Encoder.moneyNumber(detailObject.getString("stepmoney"))+"元");
			textTitle.setText(detailObject.getString("title"));
			textSecurity.setText(detailObject.getString("insurance"));
			textIntro.setText(detailObject.getString("intro"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void callPhone(String phoneNum) {
		// The dialled number always comes from the SYSTEM_CSPHONE application meta value, and the
		// parameter's incoming value is replaced.
		phoneNum = App.getApplicationMeta("SYSTEM_CSPHONE");
		String tel = "tel:" + phoneNum;
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
		// ACTION_DIAL only opens a dialer with the number filled in; if no app can handle it,
		// nothing happens.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	/**
	 * 计算两个日期相差的天数
	 */
	public static int daysBetween(String smdate, String bdate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		long time1 = 0;
		long time2 = 0;
		try {
			cal.setTime(sdf.parse(smdate));
			time1 = cal.getTimeInMillis();
			cal.setTime(sdf.parse(bdate));
			time2 = cal.getTimeInMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Divides the millisecond difference by 86,400,000; both strings are parsed to midnight,
		// so dates a week apart give 7. If a parse fails, that time stays 0 and the count is
		// measured from the epoch instead.
		long between_days = (time2 - time1) / (1000 * 3600 * 24);

		return Integer.parseInt(String.valueOf(between_days));
	}

	void onDetailResponse(JSONObject response) throws JSONException {
		if (response.getString("result").equals("true")) {
			onDetailTrue(response.getJSONObject("data"), true);
		} else
			Hint.Short(this, response.getString("data"));
	}

	void onDetailTrue(JSONObject object, boolean save) {
		detailObject = object;
		renderView(detailObject);
		if (save)
			Cache.saveObject("prodetail_" + investId, detailObject, false);
	}

	void initDetail() {
		// When offline, the cached copy is rendered without being re-saved. The second isOffline
		// check still lets the request go out if the connection has come back.
		if (Network.isOffline(this)) {
			JSONObject cached = Cache.readObject("prodetail_" + investId, false);
			if (cached != null) onDetailTrue(cached, false);
			if (Network.isOffline(this))
				return;
		}
		AmyRequest.from(this).get("wealth/detail").param("id", investId).submit(new AmyJsonListener() {
			@Override
			public void onResponse(JSONObject response) throws JSONException {
				onDetailResponse(response);
			}

		});
	}

	/*
	 * 利润计算
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	public void onCalculate() {
		// A call while the popup is showing dismisses it. Otherwise a new popup with a new digit
		// buffer is built, so the amount starts at 0 each time.
		if (popuper == null || !popuper.isShowing()) {

			View view = ((LayoutInflater) this.getSystemService(Service.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popup_calculator, null);
			popuper = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			final TextView textMoneyo = (TextView) view.findViewById(R.id.text_popmoneyo);
			final TextView textMoneye = (TextView) view.findViewById(R.id.text_popmoneye);

			ViewGroup vga = (ViewGroup) view.findViewById(R.id.vg_popbuttona);
			ViewGroup vgb = (ViewGroup) view.findViewById(R.id.vg_popbuttonb);

			// money always keeps its first character: it starts as "0", and neither X nor C
			// deletes index 0.
			final StringBuffer money = new StringBuffer("0");

			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// X drops the last digit but never the first, and C cuts the buffer back to
					// its first character. A 0 is ignored while the buffer holds only that first
					// character, and other digits are appended up to 8 characters. For example,
					// starting from "0", pressing 5, 0, 0 gives "0500", which parses as 500.
					if (v instanceof Button) {
						String value = (String) ((Button) v).getText();
						if (value.equals("X")) {
							if (money.length() > 1)
								money.delete(money.length() - 1, money.length());
						} else if (value.equals("C"))
							money.delete(1, money.length());
						else if (!value.equals("0") || money.length() != 1) {
							if (money.length() < 8) {
								money.append(value);
							} else
								return;
						} else
							return;
					}

					// The 8-character limit keeps the value below 10,000,000, within int range.
					int moneyo = Integer.parseInt(money.toString());
					textMoneyo.setText(Encoder.moneyNumber(money.toString()));
					// no interest before the detail has come
					if (detailObject == null)
						return;

					try {

						double rate = Double.parseDouble(detailObject.getString("rate"));

						// Simple interest on a 360-day year, with the rate in percent: 10000 at
						// rate 8 for 90 days gives 90*8*10000/360/100 = 200.
						double moneye = (day * rate * moneyo / 360 / 100);

						textMoneye.setText(Encoder.moneyNumber(String.valueOf(moneye)));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};

			for (int i = 0; i < vga.getChildCount(); ++i)
				vga.getChildAt(i).setOnClickListener(listener);

			for (int i = 0; i < vgb.getChildCount(); ++i)
				vgb.getChildAt(i).setOnClickListener(listener);

			popuper.setFocusable(true);
			// The background drawable lets outside touches, enabled by setOutsideTouchable,
			// dismiss the window; being focusable lets the popup receive keys such as Back.
			popuper.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popuper.setOutsideTouchable(true);
			popuper.showAsDropDown(topper);
		} else
			popuper.dismiss();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the popup is showing, touches that reach the activity are not consumed.
		if (popuper != null && popuper.isShowing())
			return false;
		else
			return super.onTouchEvent(event);
	}

	void onInvestClick() {
		String url = App.APP_URL + "invest/" + investId;
		App.startBrowser(this, url, "投资");
	}

	void onTradeClick() {
		String url = App.APP_URL + "invest/trade/" + investId;
		App.startBrowser(this, url, "投资记录");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_detail_submit:
			onInvestClick();
			break;
		case R.id.vg_detail_trade:
			break;
		case R.id.kefu:
			callPhone("4000000000");
			break;
		case R.id.text_popclose:
			onCalculate();
			break;
		default:
			App.onCommonClick(this, v);
		}
	}
}
