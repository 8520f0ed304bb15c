/*
 * Signs a user in with a mobile number and password, then routes to gesture setup or the main
 * screen. Tapping the login button validates both fields, shows a loading dialog and sends a
 * "login" request that includes the push channel id from the "app" store. The JSON reply either
 * stores the user through App.setUser and moves on, or shows the server's message. Other clicks
 * open the register or forgot-password flow, close the screen, or go to App.onCommonClick.
 */
package com.dalvidex.gzb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.dalvidex.gzb.App;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.net.AmyJsonListener;
import com.dalvidex.gzb.net.AmyRequest;
import com.dalvidex.gzb.utils.Hint;
import com.dalvidex.gzb.utils.Judge;
import com.dalvidex.gzb.utils.Store;
import com.dalvidex.gzb.utils.Utils;
import com.dalvidex.gzb.view.IconTextView;
import com.dalvidex.gzb.view.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements
		View.OnClickListener {
	Button buttonLogin;
	EditText editTextPass, editTextUser;
	TextView textRegister, textForget;
	IconTextView icon_close;
	String mobile;
	Store store;
	private LoadingDialog loadingDialog;
	boolean canSubmitLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		editTextPass = (EditText) findViewById(R.id.text_loginpass);
		editTextUser = (EditText) findViewById(R.id.text_loginuser);
		icon_close = (IconTextView) findViewById(R.id.icon_close); 
		icon_close.setOnClickListener(this);
		textRegister = (TextView) findViewById(R.id.text_register);
		textForget = (TextView) findViewById(R.id.text_forget);
		buttonLogin = (Button) findViewById(R.id.btn_login);
		buttonLogin.setOnClickListener(this);
		textRegister.setOnClickListener(this);
		textForget.setOnClickListener(this);
		// login type 0: api key
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(this, "api_key"));
		// Holds "channelId", which is sent as pushid with every login request.
		store = App.store("app");
	}

	private void startIndex() {
		// Gesture use defaults to on, and any non-empty stored value for the user counts as having
		// a gesture. A user with no entry is therefore sent to first-time gesture setup.
		boolean usegesture = App.store(GestureActivity.storename).getBoolean("use", true);
		boolean hasgesture = App.store(GestureActivity.storename).getString(App.mobile, "").length()>0;
		if (usegesture && !hasgesture) {
			Intent intent = new Intent(this, GestureActivity.class);
			intent.putExtra("aim", GestureActivity.AIM_VIRGIN);
			startActivity(intent);
		} else {
			// Otherwise the main screen is opened through the implicit INDEX action.
			startActivity(new Intent("com.dalvidex.gzb.intent.INDEX"));
		}
		// Finishing in both cases keeps the login screen off the back stack.
		finish();
	}
	
	private void onLoginResponse(JSONObject response) throws JSONException{
		// a screen turned while it waited has handed its dialog on to the new one
		if (loadingDialog.isAdded()) loadingDialog.dismiss();
		// "result" is compared against the string "true". On failure "data" is a message; on
		// success it is an object with userid, mobile and secret. Any missing key throws
		// JSONException.
		if (response.getString("result").equals("true")) {
			JSONObject user = response.getJSONObject("data");
			String userid = user.getString("userid");
			String mobile = user.getString("mobile");
			String secret = user.getString("secret");
			App.setUser(userid, mobile, secret);
			Hint.Short(this, "登录成功");
			startIndex();
		} else {
			Hint.Short(this, response.getString("data"));
		};
	}
	
	private void onLoginButtonClick(View v){
		// Both fields are trimmed, so a password made only of spaces is rejected as empty.
		String password = editTextPass.getText().toString().trim();
		String username = editTextUser.getText().toString().trim();
		if (!Judge.isUsername(username)) {
			Hint.Short(this, "手机号码输入有误");
			return;
		} else if (password.length() == 0) {
			Hint.Short(this, "登录密码不能为空");
			return;
		}else{
			// A new dialog is created for each attempt, and onLoginResponse dismisses it.
			loadingDialog = new LoadingDialog("登录...");
			loadingDialog.show(getSupportFragmentManager(),"");
			AmyRequest.from(this).get("login")
					.param("username", username).param("password", password)
					.param("pushid", store.getString("channelId"))
					.submit(new AmyJsonListener(){
						@Override
						public void onResponse(JSONObject response)
								throws JSONException {
							LoginActivity.this.onLoginResponse(response);
						}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			onLoginButtonClick(v);
		} else if (v.getId() == R.id.text_register) {
			App.disableView(v);
			Intent intent = new Intent(this, MobileActivity.class);
			// Register and forgot-password both open MobileActivity, which tells them apart by the
			// boolean "register" extra.
			intent.putExtra("register", true);
			startActivity(intent);
		} else if (v.getId() == R.id.text_forget) {
			App.disableView(v);
			Intent intent = new Intent(this, MobileActivity.class);
			intent.putExtra("register", false);
			startActivity(intent);
		} else if (v.getId() == R.id.icon_close){
			App.disableView(v);
			finish();
		}else{
			App.onCommonClick(this, v);			
		}
	}
}
