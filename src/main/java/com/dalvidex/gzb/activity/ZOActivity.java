/*
 * Loads one "regular" JSON object and keeps it in regularObject. When the device is offline and a
 * cached copy exists, the copy is used; otherwise it is fetched from the server. onStart fetches
 * only while nothing is held and otherwise calls renderRegular; pull-to-refresh always fetches
 * again through initRegular. Server responses pass through onRegularResponse into onRegularTrue,
 * which stores the object.
 */
package com.dalvidex.gzb.activity;

import android.os.Bundle;
import android.view.View;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.Cache;
import com.dalvidex.gzb.Helper;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.net.AmyJsonListener;
import com.dalvidex.gzb.net.AmyRequest;
import com.dalvidex.gzb.utils.Hint;
import com.dalvidex.gzb.utils.Network;
import com.dalvidex.gzb.widget.RefreshActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工资宝定期
 *
 */
public class ZOActivity extends RefreshActivity implements View.OnClickListener{

	private JSONObject regularObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regular);
		super.initRefreshSetting(findViewById(R.id.re_main));
		Helper.blockTopper(this, "工资宝定期", true);
	}
	
	@Override
	public void onLoadRefresh() {
		initRegular();
	}
	
	@Override
	public void onStart() {
		// A failed or not-yet-answered load leaves regularObject null, so the next start tries
		// again.
		if(regularObject == null) {
			initRegular();
		} else {
			renderRegular();
		}
		super.onStart();
	}
	
	void renderRegular() {
		
	}
	
	void initRegular() {
		// Offline without a cached copy still falls through to the request below.
		if(Network.isOffline(this)) {
			JSONObject data = Cache.readObject("regular", true);
			if(data != null) {
				// false because this object came from the cache, so it is not written back.
				onRegularTrue(data, false);
				return;
			}
		}
		AmyRequest.from(this)
			.get("regular")
			.submit(new AmyJsonListener(){
				@Override
				public void onResponse(JSONObject json) throws JSONException {
					onRegularResponse(json);
				}
			});
	}
	
	void onRegularResponse(JSONObject json) throws JSONException {
		// Any result other than the string "true" is a failure whose data field holds a message
		// for the toast.
		if(json.getString("result").equals("true")) {
			JSONObject data = json.getJSONObject("data");
			if(data != null) {
				onRegularTrue(data, true);
			}
		} else {
			Hint.Short(this, json.getString("data"));
		}
	}
	
	void onRegularTrue(JSONObject data, boolean cache) {
		regularObject = data;
		// Only server data is saved, so the cache always holds the last successful response.
		if(cache) {
			Cache.saveObject("regular", regularObject, true);
		}
	}
	
	@Override
	public void onClick(View v) {
		App.onCommonClick(this, v);
	}

}
