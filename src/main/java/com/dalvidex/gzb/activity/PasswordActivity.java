/*
 * Lets a logged-in user change the login password. Three fields control a button that is enabled
 * only while all of them are non-empty, and a click checks the input locally before sending the
 * old and new password to the "password" endpoint. On success the returned userid, mobile and
 * secret are stored through App.setUser and the screen moves on through startIndex. On failure the
 * fields are cleared and the button is disabled again. The forget link opens MobileActivity with
 * register set to false.
 */
package com.dalvidex.gzb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.Helper;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.net.AmyJsonListener;
import com.dalvidex.gzb.net.AmyRequest;
import com.dalvidex.gzb.utils.Hint;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends Activity implements OnClickListener,
		TextWatcher {
	EditText editLoginpass, editPassone, editPassagain;
	TextView textForget;
	Button buttonPassword;
	String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to be called before setContentView; Android rejects it once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_password);

		Helper.blockTopper(this, "修改登录密码", true);

		editLoginpass = (EditText) findViewById(R.id.text_loginpass);
		editPassone = (EditText) findViewById(R.id.text_passone);
		editPassagain = (EditText) findViewById(R.id.text_passagain);

		textForget = (TextView) findViewById(R.id.text_forget);
		buttonPassword = (Button) findViewById(R.id.btn_password);

		buttonPassword.setOnClickListener(this);
		textForget.setOnClickListener(this);

		// All three fields share one watcher, so afterTextChanged rechecks every field, not just
		// the one that was edited.
		editLoginpass.addTextChangedListener(this);
		editPassone.addTextChangedListener(this);
		editPassagain.addTextChangedListener(this);
	}

	/**
	 * Gesture use defaults to true, so a user with no stored gesture is sent to set one (AIM_VIRGIN)
	 * before reaching the index. finish() keeps this screen off the back stack in both cases.
	 */
	private void startIndex() {
		boolean usegesture = App.store(GestureActivity.storename).getBoolean("use", true);
		boolean hasgesture = App.store(GestureActivity.storename).getString(App.mobile, "")
				.length() > 0;
		if (usegesture && !hasgesture) {
			Intent intent = new Intent(this, GestureActivity.class);
			intent.putExtra("aim", GestureActivity.AIM_VIRGIN);
			startActivity(intent);
		} else
			startActivity(new Intent("com.dalvidex.gzb.intent.INDEX"));
		finish();
	}

	private void onPasswordResponse(JSONObject response) throws JSONException {
		if (response.getString("result").equals("true")) {
			JSONObject user = response.getJSONObject("data");
			String userid = user.getString("userid");
			String mobile = user.getString("mobile");
			String secret = user.getString("secret");
			App.setUser(userid, mobile, secret);
			Hint.Short(this, "修改密码成功");
			startIndex();
		} else {
			// Emptying the fields makes the user retype all three; each setText also fires
			// afterTextChanged, which disables the button as well.
			editLoginpass.setText(""); 
			editPassone.setText("");
			editPassagain.setText("");
			buttonPassword.setEnabled(false);
			Hint.Short(this, response.getString("data"));
		}
	}

	private void onPasswordClick(View v) {
		String loginpass = editLoginpass.getText().toString(); //原来密码
		String passone = editPassone.getText().toString(); //新密码
		String passagain = editPassagain.getText().toString();
		// Checks run in order: any empty field first, then passone against passagain. loginpass is
		// the value sent as oldpassword, and the confirmed passone is sent as newpassword.
		if (passone.length() == 0 || passagain.length() == 0 || loginpass.length() ==0) {
			Hint.Short(this, "密码输入不能为空");
		} else if (!passone.equals(passagain)) {
			Hint.Short(this, "两次输入的登录密码不一致");
		} else {
			// The tapped button goes through App.disableView before the request is submitted, so
			// it is handled before any reply can arrive.
			App.disableView(v);
			AmyRequest.from(this).get("password").param("oldpassword", loginpass)// 原来密码
					.param("newpassword", passone).submit(new AmyJsonListener() {//新密码

						@Override
						public void onResponse(JSONObject response)
								throws JSONException {
							onPasswordResponse(response);
						}

					});
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_password)
			onPasswordClick(v);
		else if (v.getId() == R.id.text_forget) {
			Intent intent = new Intent(this, MobileActivity.class);
			intent.putExtra("register", false);
			startActivity(intent);
		} else
			App.onCommonClick(this, v);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// For example, with the old and new password filled but the confirmation empty, the button
		// stays disabled; typing one character into the confirmation enables it.
		if (editLoginpass.getText().toString().length() > 0
				&& editPassone.getText().toString().length() > 0
				&& editPassagain.getText().toString().length() > 0) {
			buttonPassword.setEnabled(true);
		} else {
			buttonPassword.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
