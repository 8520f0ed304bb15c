/*
 * Shows the market product list with pull-to-refresh. marketArray is the one held copy. It can be
 * restored from the saved bundle, read from the cache under the market key, or replaced by a
 * successful market response, which is also cached. updateAdapter sets it and pushes it to the
 * list. onResume loads only when nothing is held; otherwise it shows the held array again.
 */
package com.dalvidex.gzb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvidex.gzb.Cache;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.adapter.InvestAdapter;
import com.dalvidex.gzb.net.AmyJsonListener;
import com.dalvidex.gzb.net.AmyRequest;
import com.dalvidex.gzb.utils.Hint;
import com.dalvidex.gzb.utils.Network;
import com.dalvidex.gzb.widget.RefreshFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketFragment extends RefreshFragment {

    private ListView listViewMarket;
    private InvestAdapter marketAdapter;
    private JSONArray marketArray;
    /**
     * Used both as the request path and as the cache key, so the network and the cache refer to
     * the same data.
     */
    private String apiname = "market";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Parses before super.onCreate, so a restored array is in place before onResume checks it.
        parseSavedInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_market, container, false);
        super.initRefreshSetting(view.findViewById(R.id.re_main));
        listViewMarket = (ListView) view.findViewById(R.id.listview_market);
        marketAdapter = new InvestAdapter(getActivity());
        listViewMarket.setAdapter(marketAdapter);
        parseSavedInstanceState(savedInstanceState);
        return view;
    }

    @Override
    public void onLoadRefresh() {
        initMarket();
    }

    @Override
    public void onResume() {
        // Nothing held yet means a full load, first from the cache and then from the network.
        if (marketArray == null) {
            initMarket();
        } else {
            onMarketResponseTrue(marketArray, false);
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        if (marketArray != null) {
            // Saved as JSON text and parsed back in parseSavedInstanceState.
            state.putString("market", marketArray.toString());
        }
    }

    void parseSavedInstanceState(Bundle state) {
        if (state != null) {
            try {
                // If parsing fails, the catch leaves marketArray unchanged.
                marketArray = new JSONArray(state.getString("market"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Falls back to the cache only when nothing was restored and the device is offline.
            if (marketArray == null && Network.isOffline(getActivity())) {
                marketArray = Cache.readArray("market", true);
            }
        }
    }

    void updateAdapter(JSONArray array) {
        marketArray = array;
        marketAdapter.update(marketArray);
        marketAdapter.notifyDataSetChanged();
    }

    void initMarket() {
        // The cached copy is shown only when nothing is held; when online, the request below then
        // replaces it.
        if (marketArray == null) {
            updateAdapter(Cache.readArray(apiname, true));
        }

        if (!Network.isOffline(getActivity())) {
            AmyRequest.from(getActivity()).get(apiname).submit(new AmyJsonListener() {

                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    onMarketResponse(response);
                }
            });
        }
    }

    /**
     * 交易市场
     * @param response
     * @throws JSONException
     */
    void onMarketResponse(JSONObject response) throws JSONException {
        // Only the exact string "true" counts as success; otherwise "data" holds the message shown
        // as a hint.
        if (response.getString("result").equals("true")) {
            JSONArray array = response.getJSONArray("data");
            if (array != null) {
                onMarketResponseTrue(array,true);
            }
        } else {
            Hint.Short(getActivity(), response.getString("data"));
        }
    }
    void onMarketResponseTrue(JSONArray array, boolean save) {
        updateAdapter(array);

        if (save) {
            // Cached after being shown, under the same key that initMarket reads.
            Cache.saveArray(apiname, array, true);
        }
    }
}
