/*
 * Collects feedback text, keeps a live count of the 200 characters allowed and sends the text as
 * the "content" parameter of the "feedback" request. afterTextChanged runs on every edit to
 * enforce the limit, and submit is enabled only from 10 characters. The submit click either sends
 * the text or, for a "ceshi:" prefix, hands the rest to App.setDevelop without any request.
 */
package com.dalvidex.gzb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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

@SuppressLint("DefaultLocale")
public class FeedbackActivity extends Activity implements View.OnClickListener, TextWatcher {

	private TextView textCount;
	private EditText editFeedback;
	private Button buttonSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		Helper.blockTopper(this, getString(R.string.title_feedback), true, false);
		initView();
	}

	private void initView() {
		textCount = (TextView) findViewById(R.id.text_wordcount);
		editFeedback = (EditText) findViewById(R.id.edit_feedback);
		editFeedback.addTextChangedListener(this);
		buttonSubmit = (Button) findViewById(R.id.btn_submit);
		buttonSubmit.setOnClickListener(this);
	}

	void onFeedbackSubmit() {
		/*首先检查获取的反馈内容，如以“ceshi:”开头则跳转至该测试帐号*/
		String word = editFeedback.getText().toString();
		// The prefix check ignores case, and substring(6) removes the six-character prefix, so
		// "CESHI:abc" passes "abc".
		if (word.toLowerCase().startsWith("ceshi:")) {
			String username = word.substring(6);
			App.setDevelop(username);
			return;
		}
		
		AmyRequest.from(FeedbackActivity.this)
		.get("feedback")
		.param("content", editFeedback.getText().toString())
		.submit(new AmyJsonListener() {
			@Override
			public void onResponse(JSONObject response)
					throws JSONException {
				// On success the server's message is shown and the screen closes. Any other result
				// shows a fixed busy message and keeps the text for another try.
				if (response.getString("result").equals(
						"true")) {
					Hint.Short(FeedbackActivity.this,
							response.getString("data"));
					finish();
				} else {
					Hint.Short(FeedbackActivity.this,
							"系统繁忙，请稍后再试");
				}
			}
		});
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vg_csphone:
		// Taps on these two ids are swallowed here rather than going to App.onCommonClick.
		case R.id.vg_version:
			break;
		case R.id.btn_submit:
			onFeedbackSubmit();
			break;
		default:
			App.onCommonClick(this, v);
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		String word = editFeedback.getText().toString();
		int len = word.length();
		// The enabled state uses the length before trimming, so text over 200 still enables the
		// button. Trimming through setText fires this watcher again, which then sees exactly 200
		// and shows 0 remaining.
		buttonSubmit.setEnabled(len >= 10);
		if (len > 200) {
			editFeedback.setText(word.substring(0, 200));
			len = 200;
		}
		textCount.setText("剩余" + (200 - len) + "字");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {

	}
}
