/*
 * Lets the user set a username. The submit button runs onSubmitClick, which checks the text with
 * Judge.isUsername and, if it passes, sends it as the name parameter of the "editname" request. A
 * "true" result shows a success hint and closes the screen; any other result shows the server's
 * data text. Input that fails the check shows a hint and sends nothing.
 */
package com.dalvidex.gzb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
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

public class UsernameActivity extends Activity implements View.OnClickListener {

	private EditText editTextUsername;

	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_username);
		Helper.blockTopper(this, "设置用户名", true);
		editTextUsername = (EditText) findViewById(R.id.et_username);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
	}

	void onSubmitClick() {
		final String username = editTextUsername.getText().toString();
		if (Judge.isUsername(username)) {
			AmyRequest.from(this).get("editname").param("name", username).submit(new AmyJsonListener() {
				@Override
				public void onResponse(JSONObject response) throws JSONException {
					if (response.getString("result").equals("true")) {
						Hint.Short(UsernameActivity.this, "用户名修改成功");
						finish();
					} else {
						Hint.Short(UsernameActivity.this, response.getString("data"));
					}
				}
			});
			// Called as soon as the request is queued, before any reply arrives, and only on the
			// path where a request was sent.
			App.disableView(btnSubmit);
		} else {
			Hint.Short(this, "用户名只能由字母和数字中文组成");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit: onSubmitClick(); break;
		}
	}

}
