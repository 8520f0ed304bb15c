/*
 * Asks for a mobile number, requests an SMS code for either registration or password reset, and on
 * success opens SignupActivity. The "register" extra, true by default, picks the title and the
 * request type and is passed on to SignupActivity along with the number.
 */
package com.dalvidex.gzb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.Helper;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.net.AmyJsonListener;
import com.dalvidex.gzb.net.AmyRequest;
import com.dalvidex.gzb.utils.Hint;
import com.dalvidex.gzb.utils.Judge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机号码页面
 */
public class MobileActivity extends Activity implements View.OnClickListener {

	Button	btnSubmit;
	EditText	editTextMobile;
	boolean		register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mobile);
		
		register = getIntent().getBooleanExtra("register", true);
		
		editTextMobile = (EditText) findViewById(R.id.text_mobile);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		
		Helper.blockTopper(this, register ? "注册工资宝" : "找回密码", true);
	}

	private void startSignup() {
		Intent intent = new Intent(this, SignupActivity.class);
		intent.putExtra("register", register);
		// The number is read from the field again when the response arrives, so an edit made while
		// waiting changes what is passed on.
		intent.putExtra("mobile", editTextMobile.getText().toString());
		startActivity(intent);
	}

	private void onSmsResponse(JSONObject response) throws JSONException {
		boolean result = response.getString("result").equals("true");
		if (result) {
			startSignup();
		} else {
			Hint.Short(this, response.getString("data"));
		}
	}

	private void onSubmitClick(View v) {
		String mobile = editTextMobile.getText().toString();
		// Judge.isMobile checks the number before any request is made.
		if (!Judge.isMobile(mobile)) {
			Hint.Short(this, "手机号码格式不正确");
		} else {
			// The button is passed to App.disableView before sending, so repeated taps do not
			// request another code.
			App.disableView(v);
			// The type is "register" or "reset", following the register extra.
			AmyRequest.from(this).get("sms").param("mobile", mobile).param("type", register ? "register" : "reset").submit(new AmyJsonListener() {
				@Override
				public void onResponse(JSONObject response) throws JSONException {
					onSmsResponse(response);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_submit) {
			onSubmitClick(v);
		} else App.onCommonClick(this, v);
	}
}
