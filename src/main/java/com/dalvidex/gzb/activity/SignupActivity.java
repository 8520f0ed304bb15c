/*
 * Reads the mode and phone number from the intent and shows the number masked. On submit it checks
 * the two fields and sends them, with the number, in one register request. A failed reply shows
 * the server's message. A successful one stores the returned user through App.setUser and moves on
 * to gesture setup or the main screen, closing this one either way.
 */
package com.dalvidex.gzb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.Helper;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.net.AmyJsonListener;
import com.dalvidex.gzb.net.AmyRequest;
import com.dalvidex.gzb.utils.Encoder;
import com.dalvidex.gzb.utils.Hint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * After MobileActivity's SMS: the code and a password register the number or reset its password,
 * and the user is then logged in.
 */
public class SignupActivity extends Activity implements View.OnClickListener {

	private EditText editCode, editPassword;
	private boolean register;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		// With no extra, the screen acts as registration.
		register = getIntent().getBooleanExtra("register", true);
		mobile = getIntent().getStringExtra("mobile");
		Helper.blockTopper(this, register ? "注册工资宝" : "找回密码", true);
		((TextView) findViewById(R.id.text_codetip)).setText("验证码已发送至" + Encoder.markMobile(mobile));
		editCode = (EditText) findViewById(R.id.text_code);
		editPassword = (EditText) findViewById(R.id.text_passone);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The code is trimmed, but the password is sent exactly as typed, spaces included.
		String code = editCode.getText().toString().trim();
		String password = editPassword.getText().toString();
		if (code.length() == 0) {
			Hint.Short(this, "请输入验证码");
		} else if (password.length() == 0) {
			Hint.Short(this, "登录密码不能为空");
		} else {
			// Blocks repeat taps for 500 ms while the request is sent.
			App.disableView(v);
			// The same register request is sent in both modes; only the title and the success
			// toast depend on register.
			AmyRequest.from(this).get("register").param("mobile", mobile).param("code", code).param("password", password)
					.submit(new AmyJsonListener() {
						@Override
						public void onResponse(JSONObject response) throws JSONException {
							onSignupResponse(response);
						}
					});
		}
	}

	void onSignupResponse(JSONObject response) throws JSONException {
		if (!response.getBoolean("result")) {
			// On failure, data holds the message text rather than a user object.
			Hint.Short(this, response.getString("data"));
			return;
		}
		JSONObject user = response.getJSONObject("data");
		App.setUser(user.getString("userid"), user.getString("mobile"), user.getString("secret"));
		Hint.Short(this, register ? "注册成功" : "密码已重置");
		// As after a login: a user who uses gestures and has none sets one first.
		if (App.store(GestureActivity.storename).getBoolean("use", true) && !GestureActivity.must()) {
			Intent intent = new Intent(this, GestureActivity.class);
			intent.putExtra("aim", GestureActivity.AIM_VIRGIN);
			startActivity(intent);
			finish();
		} else {
			App.enterIndex(this, true);
		}
	}
}
