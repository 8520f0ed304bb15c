/*
 * Shows one investment project along with a popup interest calculator. The detail JSON can come
 * from the instance state saved under "detail", from the cache when restoring offline, or from the
 * "detail" intent extra rendered in onCreate. It can also come from initDetail, which onResume
 * calls while detailObject is null and the refresh gesture calls through onLoadRefresh. Each
 * successful network result goes through onDetailTrue, which stores it in detailObject, renders it
 * and caches it under "detail_" plus the project id. renderView also sets day and source, which
 * the calculator and the sold-out label read.
 */
package com.dalvidex.gzb.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalvidex.gzb.widget.RefreshActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends RefreshActivity implements View.OnClickListener {

	private String investId;
	private JSONObject detailObject, initObject;
	private TextView textTitle, textRate, textEnddate, textPeriod, textSecurity, textTips, textIntro, textMoney, textLeft, textCount;
	private Button btnSubmit;
	private View vgTrade;
	private View topper;
	private int day;
	private String source;
	private PopupWindow popuper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so that detailObject is restored first; it only reads the
		// bundle and cache and touches no views.
		parseSavedInstanceState(savedInstanceState);

		setContentView(R.layout.activity_detail);
		investId = getIntent().getStringExtra("id");
		topper = findViewById(R.id.block_topper);
		super.initRefreshSetting(findViewById(R.id.re_main));
		Helper.blockTopper(this, "项目详情", true, "\ue658");

		textTitle = (TextView) findViewById(R.id.text_detail_title);
		textCount = (TextView) findViewById(R.id.text_detail_count);
		textRate = (TextView) findViewById(R.id.text_detail_rate);
		textMoney = (TextView) findViewById(R.id.text_detail_money);
		textEnddate = (TextView) findViewById(R.id.text_detail_enddate);
		textPeriod = (TextView) findViewById(R.id.text_detail_period);
		textSecurity = (TextView) findViewById(R.id.text_detail_security);
		textLeft = (TextView) findViewById(R.id.text_detail_left);

		textIntro = (TextView) findViewById(R.id.text_detail_intro);

		textTips = (TextView) findViewById(R.id.text_detail_tips);

		vgTrade = findViewById(R.id.vg_detail_trade);
		btnSubmit = (Button) findViewById(R.id.btn_detail_submit);

		vgTrade.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

		// A missing or malformed "detail" extra lands in the empty catch, leaving the fields blank
		// until onResume loads data.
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
		// Only a loaded detail is saved. onCreate reads it back through parseSavedInstanceState,
		// and onResume then renders it without a request.
		if (detailObject != null) {
			state.putString("detail", detailObject.toString());
		}
	}

	public void parseSavedInstanceState(Bundle state) {
		if (state != null) {
			String detail = state.getString("detail");
			if (detail != null) {
				try {
					detailObject = new JSONObject(detail);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (detailObject == null && Network.isOffline(this)) {
				// investId is not yet set when this runs from onCreate
				detailObject = Cache.readObject("detail_" + getIntent().getStringExtra("id"), false);
			}
		}
	}

	@Override
	public void onResume() {
		if (detailObject == null) {
			initDetail();
		} else {
			renderView(detailObject);
		}
		super.onResume();
	}

	void renderView(JSONObject detailObject) {
		try {
			// Keys are read in order and a missing one throws JSONException, so every field after
			// it, including day, source and the button state, keeps its previous value.
			textRate.setText(Encoder.moneyNumber(detailObject.getString("rate")) + "%");
			textEnddate.setText(detailObject.getString("enddate"));
			textPeriod.setText(detailObject.getString("period"));
			textLeft.setText(Encoder.moneyNumber(detailObject.getString("left")));
			textMoney.setText(Encoder.moneyNumber(detailObject.getString("money")) + "元");
			textTitle.setText(detailObject.getString("title"));
			textTips.setText(detailObject.getString("tips"));
			textSecurity.setText(detailObject.getString("security"));
			textIntro.setText(detailObject.getString("intro"));
			textCount.setText(detailObject.getString("count") + "笔");
			day = detailObject.getInt("day");
			source = detailObject.getString("source");
			// A project with no trades gets its trade-record row disabled, so the row cannot be
			// tapped.
			if (detailObject.getInt("count") == 0) {
				vgTrade.setEnabled(false);
			} else {
				vgTrade.setEnabled(true);
			}
			// A left of 0 means nothing remains: the amount turns gray and submit is disabled,
			// with a label depending on whether source is "hold".
			if (detailObject.getInt("left") == 0) {
				textLeft.setTextColor(Color.parseColor(getResources().getString(R.color.gray)));
				btnSubmit.setText(source.equals("hold") ? "转让完成" : "募集完成");
				btnSubmit.setEnabled(false);
			} else {
				btnSubmit.setEnabled(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void onDetailResponse(JSONObject response) throws JSONException {
		if (response.getString("result").equals("true")) {
			onDetailTrue(response.getJSONObject("data"), true);
		} else {
			Hint.Short(DetailActivity.this, response.getString("data"));
		}
	}

	void onDetailTrue(JSONObject object, boolean save) {
		detailObject = object;
		renderView(detailObject);
		if (save) {
			Cache.saveObject("detail_" + investId, detailObject, false);
		}
	}

	void initDetail() {
		// Offline, a cached copy is shown when one exists and no request is made. Online, the
		// request goes out and the cache is not read.
		if (Network.isOffline(this)) {
			JSONObject cached = Cache.readObject("detail_" + investId, false);
			if (cached != null) {
				onDetailTrue(cached, false);
			}
			if (Network.isOffline(this)) {
				return;
			}
		}

		AmyRequest.from(this).get("detail").param("id", investId)
				.submit(new AmyJsonListener() {
					@Override
					public void onResponse(JSONObject response) throws JSONException {
						onDetailResponse(response);
					}
				});
	}

	@SuppressLint("InflateParams")
	public void onCalculate() {
		// A call while the popup is open closes it, so the same handler both opens and closes the
		// calculator.
		if (popuper != null && popuper.isShowing()) {
			popuper.dismiss();
			return;
		}
		View view = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_calculator, null);
		popuper = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final TextView textMoneyo = (TextView) view.findViewById(R.id.text_popmoneyo);
		final TextView textMoneye = (TextView) view.findViewById(R.id.text_popmoneye);
		ViewGroup vga = (ViewGroup) view.findViewById(R.id.vg_popbuttona);
		ViewGroup vgb = (ViewGroup) view.findViewById(R.id.vg_popbuttonb);
		// Digits typed so far. The buffer always starts with "0" and is never shorter than one
		// character, so parseInt below always has input.
		final StringBuffer money = new StringBuffer("0");
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v instanceof Button) {
					String value = (String) ((Button) v).getText();
					if (value.equals("X")) {
						if (money.length() > 1) {
							money.delete(money.length() - 1, money.length());
						}
					} else if (value.equals("C")) {
						money.delete(1, money.length());
					} else {
						// Ignores a zero while the buffer is still "0" and caps it at 8
						// characters, the leading zero plus seven digits. This keeps the value
						// under 10,000,000 and inside int range.
						if ((value.equals("0") && money.length() == 1) || money.length() >= 8) {
							return;
						}
						money.append(value);
					}
				}
				int moneyo = Integer.parseInt(money.toString());
				textMoneyo.setText(Encoder.moneyNumber(money.toString()));
				// no interest before the detail has come
				if (detailObject == null) {
					return;
				}
				try {
					double rate = Double.parseDouble(detailObject.getString("rate"));
					// Simple interest for day days on a 360-day year, with rate in percent: day
					// 90, rate 8 and 10000 give 90*8*10000/360/100 = 200.
					double moneye = day * rate * moneyo / 360 / 100;
					textMoneye.setText(Encoder.moneyNumber(String.valueOf(moneye)));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		for (int i = 0; i < vga.getChildCount(); i++) {
			vga.getChildAt(i).setOnClickListener(listener);
		}
		for (int i = 0; i < vgb.getChildCount(); i++) {
			vgb.getChildAt(i).setOnClickListener(listener);
		}

		// Making the popup focusable and giving it a background lets an outside tap or the back
		// key dismiss it. It is anchored below the top bar view.
		popuper.setFocusable(true);
		popuper.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popuper.setOutsideTouchable(true);
		popuper.showAsDropDown(topper);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the popup shows, touches on the activity are reported as unhandled instead of
		// reaching the default handling.
		if (popuper != null && popuper.isShowing()) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	void onInvestClick() {
		final String url = App.APP_URL + "invest/" + investId;
		App.startBrowser(this, url, "投资");
	}

	void onTradeClick() {
		final String url = App.APP_URL + "invest/trade/" + investId;
		App.startBrowser(this, url, "投资记录");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vg_detail_trade:
			onTradeClick();
			break;
		case R.id.btn_detail_submit:
			// Without a logged-in user id, the submit button opens login instead of the investment
			// page.
			if (App.userid != null) {
				onInvestClick();
			} else {
				App.StartLogin(this, false);
			}
			break;
		case R.id.icon_right:
		case R.id.text_popclose:
			onCalculate();
			break;
		default:
			App.onCommonClick(this, v);
			break;
		}
	}
}
