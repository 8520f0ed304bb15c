/*
 * Shows a grid of entries, each with an icon, a name, a colour and a "go" value, taken from the
 * "explorer" request. The array is kept in explorerArray, written to the saved-state bundle as a
 * string, and written to the "explorer" cache after a fresh response. onResume either requests the
 * array or, when it is already held, hands it to the adapter that onCreateView made, which starts
 * empty each time the view is recreated.
 */
package com.dalvidex.gzb.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvidex.gzb.Cache;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.base.JsonAdapter;
import com.dalvidex.gzb.net.AmyJsonListener;
import com.dalvidex.gzb.net.AmyRequest;
import com.dalvidex.gzb.utils.Hint;
import com.dalvidex.gzb.utils.IconFont;
import com.dalvidex.gzb.utils.Network;
import com.dalvidex.gzb.view.IconTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NineFragment extends Fragment {

	private GridView gridView;
	private JSONArray explorerArray;
	private ExplorerAdapter explorerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parseSavedInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// This is skipped until data exists, so the bundle may lack the key, which
		// parseSavedInstanceState handles.
		if (explorerArray != null) {
			state.putString("explorer", explorerArray.toString());
		}
	}

	public void parseSavedInstanceState(Bundle state) {
		if (state != null) {

			try {
				// A malformed or missing entry (saved before the explorer response came) leaves
				// explorerArray unchanged. The cache is read only when offline and nothing was restored.
				if (state.getString("explorer") != null) explorerArray = new JSONArray(state.getString("explorer"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (explorerArray == null) {
				if (Network.isOffline(getActivity())) {

					explorerArray = Cache.readArray("explorer", false);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The bundle is read again here; if onCreate already restored the array, this repeats the
		// same work.
		parseSavedInstanceState(savedInstanceState);
		View view = inflater.inflate(R.layout.activity_nine, container, false);
		// 以上皆为固定代码。

		// 获得的GridView!
		gridView = (GridView) view.findViewById(R.id.gv_gridview);
		gridView.setFocusable(false);

		explorerAdapter = new ExplorerAdapter(getActivity());
		gridView.setAdapter(explorerAdapter);

		return view;
	}

	@Override
	public void onResume() {
		// Each view gets a new adapter, so held data must be pushed into it here; only a missing
		// array triggers a request.
		if (explorerArray == null) {
			initExplorer();
		} else {
			explorerAdapter.update(explorerArray);
		}
		super.onResume();
	}
	

	void onExplorerResponse(JSONObject response) throws JSONException {
		// Only a string "true" counts as success; otherwise the "data" text is shown.
		if (response.getString("result").equals("true")) {
			onExplorerResponseTrue(response.getJSONArray("data"), true);
		} else {
			Hint.Short(getActivity(), response.getString("data"));
		}
	}

	void onExplorerResponseTrue(JSONArray array, boolean save) {

		explorerArray = array;

		explorerAdapter.update(explorerArray);

		// Cached reads pass false, so they are not written back.
		if (save) {
			Cache.saveArray("explorer", explorerArray, false);
		}
	}

	void initExplorer() {
		if (Network.isOffline(getActivity())) {

			// Offline, the cached array goes straight to the adapter without a request.
			onExplorerResponseTrue(Cache.readArray("explorer", false), false);
		} else {

			AmyRequest.from(getActivity()).get("explorer")
					.submit(new AmyJsonListener() {

						@Override
						public void onResponse(JSONObject response)
								throws JSONException {
							onExplorerResponse(response);
						}
					});
		}
	}

	class ExplorerAdapter extends JsonAdapter {

		public ExplorerAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, and a new one is inflated only when none is offered.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.item_nine, parent, false);
			}
			IconTextView textIcon = (IconTextView) convertView
					.findViewById(R.id.ex_icon);
			TextView textName = (TextView) convertView
					.findViewById(R.id.ex_name);

			JSONObject o = getItem(position);

			// The colour goes through Color.parseColor, which takes forms such as "#RRGGBB". A bad
			// colour or a missing key throws and the empty catch drops it, so a reused row keeps
			// its old values for any fields not yet set.
			try {
				textIcon.setText(IconFont.getIcon(o.getString("icon")));
				textName.setText(o.getString("name"));
				textIcon.setTextColor(Color.parseColor(o
						.getString("color")));
				// The "go" value is stored as the row's tag.
				convertView.setTag(o.getString("go"));
			} catch (Exception e) {
			}

			return convertView;
		}

		final class ViewHolder {
			IconTextView textIcon;
			TextView textName;
		}
	}
}
