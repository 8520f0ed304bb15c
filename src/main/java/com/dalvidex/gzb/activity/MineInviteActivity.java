/*
 * Shows invitation statistics: total invitees, investing invitees, a rate and a cumulative amount.
 * onStart reuses the object already held or, on the first start, starts initInvite and shows the
 * cache meanwhile. A successful server response replaces the views and the cache through
 * onInviteTrue, which is the only place that sets inviteObject. The invite button opens the share
 * popup.
 */
package com.dalvidex.gzb.activity;

import android.app.Activity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的邀请
 */
public class MineInviteActivity extends Activity implements View.OnClickListener {

	private TextView textZongrenshu;
	private TextView textZaitourenshu;
	private TextView textLeijizengli;
	private TextView textZengyirate;
	private JSONObject inviteObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_invite);
		
		Helper.blockTopper(this, "我的邀请", true);
		
		textZongrenshu = (TextView) findViewById(R.id.text_zongrenshu);
		textZaitourenshu = (TextView) findViewById(R.id.text_zaitourenshu);
		textZengyirate = (TextView) findViewById(R.id.text_zengyirate);
		textLeijizengli = (TextView) findViewById(R.id.text_leijizengli);
	}

	@Override
	public void onStart() {
		// Only the first start loads; later starts redisplay the object already held.
		if (inviteObject == null) {
			initInvite();
			// The cache is read right after the request is sent, so something shows while waiting;
			// the response later overwrites it.
			inviteObject = Cache.readObject("invite", true);
		}
		// With no cache the object is null, and the getString failure is caught inside
		// onInviteTrue.
		onInviteTrue(inviteObject, false);
		super.onStart();
	}

	void initInvite() {
		// Offline with a cached copy returns early; offline without one still sends the request.
		if (Network.isOffline(this)) {
			JSONObject object = Cache.readObject("invite", true);
			if (object != null) {
				onInviteTrue(object, false);
				return;
			}
		}
		AmyRequest.from(this).get("invite").submit(new AmyJsonListener() {
			@Override
			public void onResponse(JSONObject response) throws JSONException {
				onInviteResponse(response);
			}
		});
	}

	void onInviteResponse(JSONObject response) throws JSONException {
		boolean result = response.getString("result").equals("true");
		if (result) {
			JSONObject object = response.getJSONObject("data");
			if (object != null) onInviteTrue(object, true);
		} else {
			Hint.Short(this, response.getString("data"));
		}
	}

	void onInviteTrue(JSONObject object, boolean save) {
		inviteObject = object;
		try {
			textZongrenshu.setText(inviteObject.getString("zongrenshu") + "人");
			textZaitourenshu.setText(inviteObject.getString("zaitourenshu") + "人");
			textZengyirate.setText(inviteObject.getString("zengyirate") + "%");
			textLeijizengli.setText(Encoder.moneyNumber(inviteObject.getString("leijizengli")) + "元");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only server data is written back to the cache.
		if (save) Cache.saveObject("invite", inviteObject, true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_invite) {
			Helper.sharePopuper(this);
		} else App.onCommonClick(this, v);
	}
}
