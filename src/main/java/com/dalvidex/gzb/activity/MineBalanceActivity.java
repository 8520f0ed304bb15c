/*
 * Lists transaction records in a pull-to-refresh list that loads further pages when the user
 * reaches its end. A refresh fetches the first page of "balance", replaces the list and caches it.
 * A load-more sends an offset equal to the number of rows already held and merges the result. The
 * more flag, set by onLoadRefresh and onLoadMore, tells initBalance and the response handlers
 * which of the two is in progress. Rows survive recreation through the saved bundle, with the
 * cache as a fallback when offline, and onResume either shows the kept rows or starts the first
 * load.
 */
package com.dalvidex.gzb.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvidex.gzb.Cache;
import com.dalvidex.gzb.Helper;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.base.JsonAdapter;
import com.dalvidex.gzb.net.AmyJsonListener;
import com.dalvidex.gzb.net.AmyRequest;
import com.dalvidex.gzb.utils.Encoder;
import com.dalvidex.gzb.utils.Hint;
import com.dalvidex.gzb.utils.Network;
import com.dalvidex.gzb.view.MoreListView;
import com.dalvidex.gzb.widget.RefreshActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易记录
 */
public class MineBalanceActivity extends RefreshActivity implements MoreListView.OnLoadMoreListener {

	private MoreListView	listView;
	private JSONArray		balanceArray;
	private BalanceAdapter	balanceAdapter;

	/**
	 * The response handlers read this flag when the reply arrives, so it describes the most recent
	 * request.
	 */
	private boolean			more	= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before the adapter exists, so it only sets balanceArray; onResume later pushes
		// it into the adapter.
		parseSavedInstanceState(savedInstanceState);
		setContentView(R.layout.activity_mine_balance);
		super.initRefreshSetting(findViewById(R.id.re_main));

		listView  = (MoreListView) findViewById(R.id.listview_balance);
		listView.setLoadMoreListen(this);
		
		balanceAdapter = new BalanceAdapter(this);
		listView.setAdapter(balanceAdapter);
		Helper.blockTopper(this, "交易记录", true);
	}

	@Override
	public void onLoadRefresh() {
		more = false;
		initBalance();
	}

	@Override
	public void onLoadMore() {
		more = true;
		initBalance();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Stored as JSON text because a Bundle cannot hold a JSONArray.
		if (balanceArray != null) state.putString("balance", balanceArray.toString());
	}

	public void parseSavedInstanceState(Bundle state) {
		if (state != null) {
			String balance = state.getString("balance");
			if (balance != null) {
				try {
					balanceArray = new JSONArray(balance);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The cache is read only when nothing was restored and the device is offline.
			if (balanceArray == null && !Network.isOnline(this)) balanceArray = Cache.readArray("balance", true);
		}
	}

	@Override
	public void onResume() {
		// more starts as false, so the first load after a start is a first-page load.
		if (balanceArray == null) {
			initBalance();
		} else balanceAdapter.update(balanceArray);
		super.onResume();
	}

	void onBalanceResponse(JSONObject response) throws JSONException {
		boolean result = response.getString("result").equals("true");
		if (result) {
			JSONArray array = response.getJSONArray("data");
			// Data from the server is always passed with save set to true.
			onBalanceResponseTrue(array, true);
		} else {
			Hint.Short(this, response.getString("data"));
			// a next page that failed ends its loading, so the list may page again
			if (more) listView.onLoadComplete(false);
		}
	}

	void onBalanceResponseTrue(JSONArray array, boolean save) {
		if (more) {
			balanceAdapter.merge(array);
			// balanceArray takes the adapter's merged list, so the next offset counts every row
			// shown.
			balanceArray = balanceAdapter.getList();
			// Passes whether the page came back empty.
			listView.onLoadComplete(array.length() == 0);
		} else {
			balanceArray = array;
			balanceAdapter.update(balanceArray);
			// Only a first page is cached, and only when it came from the server.
			if (save) Cache.saveArray("balance", balanceArray, true);
		}
	}

	void initBalance() {
		if (Network.isOffline(this)) {
			// offline there is no next page: the cached first page is for a refresh alone
			if (more) {
				listView.onLoadComplete(false);
				return;
			}
			// An offline refresh shows the cached first page without writing it back.
			JSONArray array = Cache.readArray("balance", true);
			onBalanceResponseTrue(array, false);
		} else {
			AmyRequest request = AmyRequest.from(this).get("balance");
			// With 20 rows held, the request carries offset "20".
			if (more) request.param("offset", String.valueOf(balanceArray.length()));
			request.submit(new AmyJsonListener() {
				@Override
				public void onResponse(JSONObject response) throws JSONException {
					onBalanceResponse(response);
				}
			});
		}
	}

	class BalanceAdapter extends JsonAdapter {

		public BalanceAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row and its tag holder, so findViewById runs only when a new row
			// is inflated.
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_balance, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.textPurpose = (TextView) convertView.findViewById(R.id.text_purpose);
				viewHolder.textDatetime = (TextView) convertView.findViewById(R.id.text_datetime);
				viewHolder.textMoney = (TextView) convertView.findViewById(R.id.text_money);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			JSONObject o = getItem(position);
			try {
				viewHolder.textPurpose.setText(o.getString("purpose"));
				viewHolder.textDatetime.setText(o.getString("createtime"));
				// Only the direction "income" gets a plus sign; every other direction gets a minus
				// sign.
				if (o.getString("direction").equals("income")) {
					viewHolder.textMoney.setText("+" + Encoder.moneyNumber(o.getString("money")));
					viewHolder.textMoney.setTextColor(MineBalanceActivity.this.getResources().getColor(R.color.greenmoney));
				} else {
					viewHolder.textMoney.setText("-" + Encoder.moneyNumber(o.getString("money")));
					// Outgoing amounts are shown in red, and incoming amounts use the
					// greenmoney colour.
					viewHolder.textMoney.setTextColor(Color.RED);
				}
			} catch (Exception e) {}
			// If a field is missing, the exception is swallowed and the remaining texts keep
			// whatever the recycled row showed before.
			return convertView;
		}

		final class ViewHolder {

			TextView	textPurpose;
			TextView	textDatetime;
			TextView	textMoney;
		}
	}
}
