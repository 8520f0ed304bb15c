/*
 * Shows the user's total amount and interest, plus the held amount, held interest and count. These
 * come from the "wealth/index" request and are cached under "myindex". initMy runs when the view
 * is created and again on pull-to-refresh and load-more, and the spinner is cleared as soon as the
 * request is sent. The saved-state hooks are empty, so indexObject is never restored from a bundle
 * and is refilled from the cache or the network.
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

public class MyVipFragment extends Fragment implements View.OnClickListener {
    private TextView ztbj, dslx, ytcp;
    private TextView textLeijishouyi, textLeijitouzi;
    private LinearLayout vg_ex_score;
    /**
     * Latest figures shown; while it is null, initMy draws the cache before requesting.
     */
    JSONObject indexObject;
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
        View view = inflater.inflate(R.layout.activity_myvipinest, container, false);

        myRefreshListView = (RefreshLayout) view.findViewById(R.id.main);


        ytcp = (TextView) view.findViewById(R.id.ytcp);
        dslx = (TextView) view.findViewById(R.id.dslx);
        ztbj = (TextView) view.findViewById(R.id.ztbj);
        textLeijitouzi = (TextView) view.findViewById(R.id.text_leijitouzi);
        textLeijishouyi = (TextView) view.findViewById(R.id.text_leijishouyi);
        vg_ex_score = (LinearLayout) view.findViewById(R.id.vg_ex_score);

        initMy();
        // Pull-to-refresh waits one second and load-more waits 1.5 seconds, and both then reload
        // the same data; neither pages through results.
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
        // Offline, or before any data is held, the cached copy is drawn first, and an offline
        // device stops there. Online with data already held, the cache is skipped and the request
        // goes straight out.
        if (indexObject == null || Network.isOffline(getActivity())) {
            JSONObject object = Cache.readObject("myindex", false);
            if (object != null) onIndexTrue(object, false);

            if (Network.isOffline(getActivity())) return;
        }
        // No request is made without a signed-in user.
        if (App.userid == null) return;
        AmyRequest.from(getActivity()).get("wealth/index").submit(new AmyJsonListener() {

            @Override
            public void onResponse(JSONObject response) throws JSONException {
                onIndexResponse(response);

            }
        });
    }

    void onIndexResponse(JSONObject response) throws JSONException {
        // Success is the string "true"; on failure the "data" text is shown as a hint.
        if (response.getString("result").equals("true")) {
            JSONObject object = response.getJSONObject("data");
            indexObject = object;
            onIndexTrue(object, true);
        } else {
            Hint.Short(getActivity(), response.getString("data"));
        }
    }

    void onIndexTrue(JSONObject object, boolean save) {
        indexObject = object;

        try {
            // Returning here skips both the views and the cache write below, although indexObject
            // has already been replaced.
            if (App.userid == null) return;
            // A missing key stops the later fields, but the save still runs because the catch only
            // logs.
            textLeijitouzi.setText(Encoder.moneyNumber(indexObject.getString("amount")) + "元");
            textLeijishouyi.setText(Encoder.moneyNumber(indexObject.getString("interest")) + "元");//累计收益
            ztbj.setText(Encoder.moneyNumber(indexObject.getString("amounthold")) + "元");
            dslx.setText(Encoder.moneyNumber(indexObject.getString("interesthold")) + "元");
            ytcp.setText(indexObject.getString("count") + "个");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only fresh responses are cached; cached reads pass false.
        if (save)
            Cache.saveObject("myindex", indexObject, false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {

        // Opens CastProActivity from the host activity.
        if (v.getId() == R.id.vg_ex_score) {
            Intent intent = new Intent(getActivity(), CastProActivity.class);
            getActivity().startActivity(intent);

        }
    }

}
