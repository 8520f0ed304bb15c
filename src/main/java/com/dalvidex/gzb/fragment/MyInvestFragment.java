/*
 * Shows the user's investment amount, interest and count, which come from the "wealth/mine"
 * request and are cached under "myinvest". initMy runs when the view is created and again after a
 * pull-to-refresh or load-more gesture, following delays of 1 and 1.5 seconds. The spinner is
 * cleared as soon as initMy sends the request, not when the response arrives. The saved-state
 * hooks are empty, so after recreation the data comes back from the cache or the network.
 */
package com.dalvidex.gzb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.Cache;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.activity.CastProActivity;
import com.dalvidex.gzb.net.AmyJsonListener;
import com.dalvidex.gzb.net.AmyRequest;
import com.dalvidex.gzb.utils.Encoder;
import com.dalvidex.gzb.utils.Hint;
import com.dalvidex.gzb.utils.Network;
import com.dalvidex.gzb.widget.RefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInvestFragment extends Fragment implements View.OnClickListener {
    private TextView ztbj, dslx, ytcp;
    private LinearLayout vg_ex_score;
    /**
     * Latest data shown; while it is null, initMy shows the cached copy before requesting.
     */
    JSONObject investObject;
    RefreshLayout myRefreshListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseSavedInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {

    }

    public void parseSavedInstanceState(Bundle state) {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parseSavedInstanceState(savedInstanceState);
        View view = inflater.inflate(R.layout.activity_myinvest, container, false);

        myRefreshListView = (RefreshLayout) view.findViewById(R.id.main);

        ytcp = (TextView) view.findViewById(R.id.ytcp);
        dslx = (TextView) view.findViewById(R.id.dslx);
        ztbj = (TextView) view.findViewById(R.id.ztbj);
        vg_ex_score = (LinearLayout) view.findViewById(R.id.vg_ex_score);

        initMy();
        myRefreshListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                myRefreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initMy();
                        myRefreshListView.setRefreshing(false);
                    }
                }, 1000);
            }
        });
        myRefreshListView.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                myRefreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initMy();
                        myRefreshListView.setLoading(false);
                    }
                }, 1500);
            }
        });
        vg_ex_score.setOnClickListener(this);
        return view;
    }

    void initMy() {
        // When nothing is held or the device is offline, the cached copy is drawn first, and
        // offline the method stops there. For example, on first open with a connection the cached
        // figures appear and the response then replaces them.
        if (investObject == null || Network.isOffline(getActivity())) {
            JSONObject object = Cache.readObject("myinvest", false);
            if (object != null) onInvestTrue(object,false);

            if (Network.isOffline(getActivity())) return;
        }
        // No request is made without a signed-in user.
        if (App.userid == null) return;
        AmyRequest.from(getActivity()).get("wealth/mine").submit(new AmyJsonListener() {

            @Override
            public void onResponse(JSONObject response) throws JSONException {
                onInvestResponse(response);

            }
        });
    }

    void onInvestResponse(JSONObject response) throws JSONException {
        // Only a string "true" counts as success; otherwise the server's "data" text is shown as a
        // hint.
        if (response.getString("result").equals("true")) {
            JSONObject object = response.getJSONObject("data");
            investObject = object;
            onInvestTrue(object, true);
        } else {
            Hint.Short(getActivity(), response.getString("data"));
        }
    }

    void onInvestTrue(JSONObject object, boolean save) {
        // The object is kept even when no user is signed in.
        investObject = object;

        try {
            // This return leaves the whole method, so with no user nothing is shown or cached.
            if(App.userid == null)return;
            // A missing key stops the remaining updates, but the catch only logs, so the save
            // below still runs.
            ztbj.setText(Encoder.moneyNumber(investObject.getString("amount"))+" 元");
            dslx.setText(Encoder.moneyNumber(investObject.getString("interest"))+" 元");
            ytcp.setText(investObject.getString("count")+"个");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only fresh responses are cached; cached reads pass false.
        if (save) Cache.saveObject("myinvest", investObject, false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vg_ex_score) {
            // The detail screen opens only for a signed-in user.
            if (App.userid == null) return;
            Intent intent = new Intent(getActivity(), CastProActivity.class);
            getActivity().startActivity(intent);

        }
    }

}
