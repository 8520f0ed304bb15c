/*
 * Lists holdings from the "wealth/hold" endpoint, with swipe-to-refresh and load-more. initHold
 * first shows the array cached under "prefer123" when nothing is held yet or the device is
 * offline, and stops there when offline; otherwise it requests fresh data. onHoldResponse passes a
 * successful array to onHoldTrue, which keeps it in holdArray, pushes it to the adapter and saves
 * it back to the cache.
 */
package com.dalvidex.gzb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvidex.gzb.Cache;
import com.dalvidex.gzb.Helper;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.adapter.CastAdapter;
import com.dalvidex.gzb.base.JsonAdapter;
import com.dalvidex.gzb.net.AmyJsonListener;
import com.dalvidex.gzb.net.AmyRequest;
import com.dalvidex.gzb.utils.Hint;
import com.dalvidex.gzb.utils.Network;
import com.dalvidex.gzb.widget.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CastProActivity extends Activity {

	private List<ImageView> imageViewList = new ArrayList<ImageView>();
	private JSONArray holdArray;
	private JsonAdapter holdAdapter;
	RefreshLayout myRefreshListView;
	ListView investListView;

	/**
	 * Reset to 0 on pull-to-refresh and advanced after each load-more, since page++ hands initHold
	 * the old value.
	 */
	int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cast);
		Helper.blockTopper(this, getString(R.string.title_cast), true, false);

		myRefreshListView = (RefreshLayout) findViewById(R.id.re_main);
		investListView = (ListView) findViewById(R.id.lv_index_invest);

		holdAdapter = new CastAdapter(this);
		investListView.setAdapter(holdAdapter);
		initHold(page);

		myRefreshListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				myRefreshListView
						.postDelayed(new Runnable() {
							public void run() {
								// Runs one second after the gesture and clears the spinner right
								// after starting the request, not when the response arrives.
								page = 0;
								initHold(page);
								myRefreshListView.setRefreshing(false);
							}
						}, 1000);
			}
		});
		// 加载监听器
		myRefreshListView.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				myRefreshListView.postDelayed(new Runnable() {
					public void run() {
						initHold(page++);
						myRefreshListView.setLoading(false);
					}
				}, 1500);
			}
		});
	}

	@Override
	public void onResume() {
		// While imageViewList is empty, each resume reloads through initHold; otherwise the held
		// array is pushed to the adapter again.
		if (imageViewList.size() == 0) {
			initHold(page);
		} else {
			if (holdArray.length() > 0)
				holdAdapter.update(holdArray);
		}
		super.onResume();
	}

	void initHold(int page) {
		if (holdArray == null || Network.isOffline(this)) {
			onHoldTrue(Cache.readArray("prefer123", false), false);
			if (Network.isOffline(this))
				return;
		}

		AmyRequest.from(this).get("wealth/hold")
				.submit(new AmyJsonListener() {
					@Override
					public void onResponse(JSONObject response) throws JSONException {
						onHoldResponse(response);
					}
				});
	}

	void onHoldResponse(JSONObject response) throws JSONException {
		// Result is compared as the string "true". On any other value the "data" field is shown as
		// a short message and the list is left as it was.
		if (response.getString("result").equals("true")) {
			JSONArray array = response.getJSONArray("data");
			if (array != null)
				onHoldTrue(array, true);
		} else {
			Hint.Short(this, response.getString("data"));
		}
	}

	void onHoldTrue(JSONArray array, boolean save) {
		holdArray = array;
		holdAdapter.update(holdArray);
		if (save)
			Cache.saveArray("prefer123", holdArray, false);
	}
}
