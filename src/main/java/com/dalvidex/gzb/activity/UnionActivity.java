/*
 * Shows the union figures from the server's "union" request on a pull-to-refresh screen, falling
 * back to a cached copy when offline. initUnion either renders the cache or sends the request. A
 * response whose result is "true" passes its data to onUnionTrue, which keeps it in unionObject,
 * renders it and caches it.
 */
package com.dalvidex.gzb.activity;

import android.os.Bundle;
import android.view.View;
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

public class UnionActivity extends RefreshActivity implements View.OnClickListener {

	private TextView textCount, textAmount, textBonus, textCurrent;

	private JSONObject unionObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_union);
		super.initRefreshSetting(findViewById(R.id.re_main));
		Helper.blockTopper(this, "代理联盟", true);
		textCount = (TextView) findViewById(R.id.text_count);
		textAmount = (TextView) findViewById(R.id.text_amount);
		textBonus = (TextView) findViewById(R.id.text_bonus);
		textCurrent = (TextView) findViewById(R.id.text_current);
	}

	@Override
	public void onLoadRefresh() {
		initUnion();
	}

	@Override
	public void onStart() {
		// unionObject stays null until a load succeeds, so each start retries. After that, a start
		// only re-renders the held object, and pull-to-refresh is what asks the server again.
		if (unionObject == null) {
			initUnion();
		} else {
			renderUnion();
		}
		super.onStart();
	}

	void renderUnion() {
		try {
			textAmount.setText(Encoder.moneyNumber(unionObject.getString("amount")));
			textCount.setText(unionObject.getString("count"));
			textBonus.setText("￥" + Encoder.moneyNumber(unionObject.getString("bonus")));
			// An empty currentamount is shown as zero. For example, currentamount "" and
			// currentuser "3" give "￥" + moneyNumber("0") + "，3人".
			if (unionObject.getString("currentamount").equals("")) {
				textCurrent.setText("￥" + Encoder.moneyNumber("0") + "，" + unionObject.getString("currentuser") + "人");
			} else {
				textCurrent.setText("￥" + Encoder.moneyNumber(unionObject.getString("currentamount")) + "，" + unionObject.getString("currentuser") + "人");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void initUnion() {
		// When offline and a cached object exists, the request is never sent. When offline with no
		// cache, the request is still sent.
		if (Network.isOffline(this)) {
			JSONObject cache = Cache.readObject("union", true);
			if (cache != null) {
				onUnionTrue(cache, false);
				return;
			}
		}
		AmyRequest.from(this).get("union").submit(new AmyJsonListener() {
			@Override
			public void onResponse(JSONObject response) throws JSONException {
				onUnionResponse(response);
			}
		});
	}

	void onUnionResponse(JSONObject response) throws JSONException {
		if (response.getString("result").equals("true")) {
			JSONObject data = response.getJSONObject("data");
			if (data != null) {
				onUnionTrue(data, true);
			}
		} else {
			Hint.Short(this, response.getString("data"));
		}
	}

	void onUnionTrue(JSONObject data, boolean save) {
		unionObject = data;
		renderUnion();
		// Data read from the cache comes in with save false, so it is not written back.
		if (save) {
			Cache.saveObject("union", unionObject, true);
		}
	}

	@Override
	public void onClick(View view) {
		App.onCommonClick(this, view);
	}

}
