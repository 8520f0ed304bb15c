/*
 * Shows the app version and the customer-service phone and QQ number, and turns taps on their rows
 * into a dialer, a QQ chat link or an update check. initView fills the three text views once from
 * onCreate. The click handlers later read the phone and QQ back from those same views, so they
 * depend on the text format set there.
 */
package com.dalvidex.gzb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.Cache;
import com.dalvidex.gzb.Helper;
import com.dalvidex.gzb.R;

import org.json.JSONObject;

public class AboutActivity extends Activity implements View.OnClickListener {

	private TextView textVersion, textCsphone, textCsqq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		Helper.blockTopper(this, getString(R.string.title_about), true, false);
		initView();
	}

	private void initView() {
		textVersion = (TextView) findViewById(R.id.text_version);
		textCsphone = (TextView) findViewById(R.id.text_csphone);
		textCsqq = (TextView) findViewById(R.id.text_csqq);
		textVersion.setText("VER:" + App.getVersion());
		// Any exception here falls back to the phone and QQ values from application metadata,
		// whether the cached "system" object is absent or a key is missing.
		try {
			JSONObject system = Cache.readObject("system", false);
			textCsphone.setText(system.getString("phone"));
			textCsqq.setText("QQ:" + system.getString("qq"));
		} catch (Exception e) {
			textCsphone.setText(App.getApplicationMeta("SYSTEM_CSPHONE"));
			textCsqq.setText("QQ:"+ App.getApplicationMeta("SYSTEM_CSQQ"));
		}
	}

	void onCustomPhone() {
		String phone = "tel:" + textCsphone.getText().toString().trim();
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
		// ACTION_DIAL only opens the dialer with the number filled in. The resolveActivity check
		// skips startActivity when no app can handle tel: URIs.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	void onSystemUpdate() {
		App.checkUpdate(this, true);
	}

	void onCustomQq() {
		String strqq = textCsqq.getText().toString();
		// Drops the three-character "QQ:" prefix that initView puts in front of the number.
		strqq = strqq.substring(3);
		String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + strqq;
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		App.disableView(v);
		switch (v.getId()) {
		case R.id.vg_csqq:
			onCustomQq();
			break;
		case R.id.vg_csphone:
			onCustomPhone();
			break;
		case R.id.vg_version:
			onSystemUpdate();
			break;
		default:
			App.onCommonClick(this, v);
			break;
		}
	}

}
