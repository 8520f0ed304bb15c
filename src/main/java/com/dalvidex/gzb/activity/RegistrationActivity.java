/*
 * Collects an investment booking made of a term, an amount and an optional remark of up to 200
 * characters, and sends it to "wealth/book". The remark field's watcher cuts overlong text and
 * shows how many characters remain. The submit button only checks that the term and amount are
 * non-empty before sending. On a "true" result the screen closes; otherwise a generic busy message
 * is shown.
 */
package com.dalvidex.gzb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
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

public class RegistrationActivity extends Activity implements OnClickListener,
		TextWatcher {
	private EditText ed_qixian, ed_qtje, editFeedback;
	private TextView textCount;
	private Button btn_sub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		Helper.blockTopper(this, getString(R.string.title_dengji), true, false);
		initView();
	}

	private void initView() {
		textCount = (TextView) findViewById(R.id.text_wordcount); // 剩余字数
		ed_qixian = (EditText) findViewById(R.id.ed_qixian);
		ed_qtje = (EditText) findViewById(R.id.qtje);
		editFeedback = (EditText) findViewById(R.id.edit_feedback);
		editFeedback.addTextChangedListener(this);
		btn_sub = (Button) findViewById(R.id.btn_sub);
		ed_qixian.setOnClickListener(this);
		ed_qtje.setOnClickListener(this);
		btn_sub.setOnClickListener(this);
		btn_sub.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		// Every click, including clicks on the two input fields, first passes the view through
		// App.disableView.
		App.disableView(v);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.edit_feedback:
			break;
		case R.id.ed_qixian:
			// toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			break;
		case R.id.btn_sub:
			onCustomSub();
			break;
		default:
			App.onCommonClick(this, v);
		}
	}

	/**
	 * 提交
	 */
	private void onCustomSub() {
		String month = ed_qixian.getText().toString().trim();
		String editFeed = editFeedback.getText().toString().trim();
		String amount = ed_qtje.getText().toString().trim();

		// The term is checked before the amount, so if both are empty only the term message
		// appears. The remark may be empty and is then sent as an empty string.
		if (month.length() == 0) {
			Hint.Short(this, "投资期限不能为空");
		} else if (amount.length() == 0) {
			Hint.Short(this, "投资金额不能为空");
		} else {

			AmyRequest.from(RegistrationActivity.this)
					.get("wealth/book")
					.param("remark", editFeed).param("month", month)
					.param("amount", amount)
					.submit(new AmyJsonListener() {

						@Override
						public void onResponse(JSONObject response)
								throws JSONException {
							if (response.getString("result").equals("true")) {
								Hint.Short(RegistrationActivity.this, "提交成功");
								finish();
							} else {
								// The server's own message is not shown; any result other than
								// "true" gives the same busy text.
								Hint.Short(RegistrationActivity.this,
										"系统繁忙，请稍后再试");
							}
						}

					});
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String word = editFeedback.getText().toString();
		int len = word.length();

		// Calling setText here re-enters this method; the second pass sees exactly 200 characters
		// and stops. For example, pasting 205 characters keeps the first 200 and shows 剩余0字.
		if (len > 200) {
			editFeedback.setText(word.substring(0, 200));
			len = 200;
		}

		textCount.setText("剩余" + (200 - len) + "字");
	}
}
