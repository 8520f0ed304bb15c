/*
 * Shows the user's balance. It sets up the top bar, relabels the jl icon as a transaction-record
 * link and, when App.userid is set, requests the "summary" endpoint. The reply goes to
 * onSummaryResponse, which writes the available balance into icon_may or shows the server's
 * message. Clicks go to App.onCommonClick, and icon_hlep is the only view given this activity as
 * its listener here.
 */
package com.dalvidex.gzb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.Helper;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.net.AmyJsonListener;
import com.dalvidex.gzb.net.AmyRequest;
import com.dalvidex.gzb.utils.Encoder;
import com.dalvidex.gzb.utils.Hint;
import com.dalvidex.gzb.view.IconTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class MybalanceActivity extends Activity implements OnClickListener {
	private Button btn_cz, btn_tx;
	private IconTextView icon_hlep, icon_jl, icon_may;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybalance);
		Helper.blockTopper(this, getString(R.string.title_balance), true, false);
		initView();
	}

	private void initView() {
		btn_cz = (Button) findViewById(R.id.btn_cz);
		btn_tx = (Button) findViewById(R.id.btn_tx);
		icon_hlep = (IconTextView) findViewById(R.id.icon_hlep);
		icon_hlep.setOnClickListener(this);
		icon_jl = (IconTextView) findViewById(R.id.icon_jl);
		icon_may = (IconTextView) findViewById(R.id.icon_may);

		icon_jl.setVisibility(View.VISIBLE);
		icon_jl.setText("交易记录");
		icon_jl.setTextSize(16f);
		// Without a logged-in user id no request is sent, so icon_may keeps the text from its
		// layout.
		if (App.userid != null) {
			AmyRequest.from(this).get("summary").submit(new AmyJsonListener() {
				@Override
				public void onResponse(JSONObject response) throws JSONException {
					onSummaryResponse(response);
				}

			});
		}
	}

	/**
	 * A "result" of "true" means "data" holds the summary object; otherwise "data" is shown as the
	 * message text. A formatting failure in Encoder.moneyNumber is caught, so a bad keyongyue
	 * value leaves the previous text in place.
	 */
	void onSummaryResponse(JSONObject response) throws JSONException {
		if (response.getString("result").equals("true")) {
			JSONObject object = response.getJSONObject("data");
			if (object != null) {
				try {
					icon_may.setText(Encoder.moneyNumber(object.getString("keyongyue"), 0));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else {
			Hint.Short(this, response.getString("data"));
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		App.onCommonClick(this, v);
	}
}
