/*
 * Shows the signed-in user's account summary together with a member grade and voucher count,
 * filling the TextViews that initView binds. The summary is read from the "summary" cache entry or
 * requested from the server. A fresh response passes through onSummaryResponseTrue with save set,
 * which writes it back to the cache. The grade and voucher come from a "gradeprize" request and
 * are stored in SharedPreferences, and judgeNetShowData reads them back from there when there is
 * no network. initView must run before onSummaryResponseTrue or onMineFgResponse, since both write
 * to the views it binds.
 */
package com.dalvidex.gzb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.Cache;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.activity.InvestFragmentActivity;
import com.dalvidex.gzb.net.AmyJsonListener;
import com.dalvidex.gzb.net.AmyRequest;
import com.dalvidex.gzb.utils.Encoder;
import com.dalvidex.gzb.utils.Hint;
import com.dalvidex.gzb.utils.Network;
import com.dalvidex.gzb.utils.SharedPreferencesUtil;
import com.dalvidex.gzb.utils.Tools;
import com.dalvidex.gzb.widget.RefreshFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends RefreshFragment implements View.OnClickListener {

    /**
     * Summary last shown; it is written into the saved-state bundle, and onStart checks it to
     * decide whether to reread the cache.
     */
    private JSONObject summaryObject;
    private TextView textZongzichan, textKeyongyue, textLeijishouyi,text_leijishouyis,text_vipshouyi,tvMineMemLevel,tvMineCard;
    private View view;
    private LinearLayout ll_mine_fg_voucher;
    private String mineMemLevel,mineVoucher;
    /**
     * When true, onStart rereads the cache and requests a fresh summary even if one is held; a
     * successful summary response resets it to false.
     */
    public static boolean mustreload = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the summary from the bundle before the superclass runs; onCreateView calls this
        // again with its own bundle.
        parseSavedInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_mine, container, false);
        super.initRefreshSetting(view);

        parseSavedInstanceState(savedInstanceState);
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads grade and voucher data once the activity exists; the summary is handled separately
        // in onStart.
        judgeNetShowData();
    }

    private void initView() {
        textZongzichan = (TextView) view.findViewById(R.id.text_zongzichan);
        textKeyongyue = (TextView) view.findViewById(R.id.text_keyongyue);
        textLeijishouyi = (TextView) view.findViewById(R.id.text_leijishouyi);
        text_leijishouyis = (TextView) view.findViewById(R.id.text_leijishouyis);
        text_vipshouyi= (TextView) view.findViewById(R.id.text_vipshouyi);
        tvMineMemLevel=(TextView)view.findViewById(R.id.tv_mine_mem_level);
        tvMineCard=(TextView)view.findViewById(R.id.tv_mine_card);
        ll_mine_fg_voucher=(LinearLayout)view.findViewById(R.id.ll_mine_fg_voucher);
        ll_mine_fg_voucher.setOnClickListener(this);
        textZongzichan.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        // With nothing held or a reload forced, the cached copy is drawn first and then a fresh
        // request goes out; otherwise the held summary is only redrawn. If the cache gives null,
        // the getString calls throw and the catch in onSummaryResponseTrue absorbs it.
        if (summaryObject == null || mustreload) {
            summaryObject = Cache.readObject("summary", true);
            onSummaryResponseTrue(summaryObject, false);
            initSummary();
        } else {
            onSummaryResponseTrue(summaryObject, false);
        }
        super.onStart();
    }


    @Override
    public void onSaveInstanceState(Bundle state) {
        // Only the string form is stored; parseSavedInstanceState turns it back into a JSONObject.
        if (summaryObject != null) {
            state.putString("summaryObject", summaryObject.toString());
        }
    }

    @Override
    protected void onLoadRefresh() {
        // A refresh reloads both the summary and the grade and voucher data.
        initSummary();
        requestServer();
    }


    void parseSavedInstanceState(Bundle state) {
        if (state != null) {
            try {
                // A missing or unparsable entry throws and the catch leaves summaryObject as it
                // was; the cache is tried only when it is still null and the device is offline.
                summaryObject = new JSONObject(state.getString("summaryObject"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (summaryObject == null) {
                if (Network.isOffline(getActivity())) {
                    summaryObject = Cache.readObject("summary", true);
                }
            }
        }
    }


    void initSummary() {
        if (Network.isOffline(getActivity())) {
            JSONObject object = Cache.readObject("summary", true);
            if (object != null) {
                onSummaryResponseTrue(object, false);
            }
        } else {
            // With no signed-in user no request is made and the views keep what they show.
            if (App.userid == null) return;

            AmyRequest.from(getActivity()).get("summary").submit(new AmyJsonListener() {

                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    onSummaryResponse(response);
                }
            });
        }
    }


    void onSummaryResponse(JSONObject response) throws JSONException {
        // The result flag is compared as a string here, while onMineFgResponse reads it as a
        // boolean.
        if (response.getString("result").equals("true")) {
            JSONObject object = response.getJSONObject("data");
            if (object != null) {
                onSummaryResponseTrue(object, true);
                // The flag is cleared only on success, so after a rejected response the next
                // onStart still reloads.
                mustreload = false;
            }
        } else {
            Hint.Short(getActivity(), response.getString("data"));
        }
    }

    void onSummaryResponseTrue(JSONObject object, boolean save) {
        // The object is kept before formatting, so the bundle saves it even if a field below is
        // missing.
        summaryObject = object;

        try {
            // A missing key throws and stops the remaining updates, leaving earlier views already
            // set; "yishoulixi" fills two views, one of them with a suffix.
            textZongzichan.setText(Encoder.moneyNumber(summaryObject.getString("zongzichan"),0));
            textLeijishouyi.setText(Encoder.moneyNumber(summaryObject.getString("yishoulixi"),0));
            text_leijishouyis.setText(Encoder.moneyNumber(summaryObject.getString("yishoulixi"),0)+"元");
            textKeyongyue.setText(Encoder.moneyNumber(summaryObject.getString("keyongyue"),0));
            text_vipshouyi.setText(Encoder.moneyNumber(summaryObject.getString("clublixi"),0)+"元");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cached reads pass false, so they are not written back to the cache.
        if (save) {
            Cache.saveObject("summary", summaryObject, true);
        }
    }
    public void requestServer() {

        if (App.userid == null) return;
        String appver = App.getVersion();
        // The token is the MD5 of the userid, a colon and App.secret; AUTHORIZATION sends it with
        // the userid appended, next to the app version.
        String token = Encoder.md5(App.userid + ":" + App.secret);
        AmyRequest.from(getActivity()).get("gradeprize").param("AUTHORIZATION", token+App.userid).param("APPVER", appver)
                .submit(new AmyJsonListener() {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        onMineFgResponse(response);
                    }
                });
    }

    private void onMineFgResponse(JSONObject response) throws JSONException {
        try {
            boolean isResult = response.getBoolean("result");
            if (isResult) {
                JSONObject data=response.getJSONObject("data");
                // Grade and voucher are stored so that judgeNetShowData can show them without a
                // network.
                SharedPreferencesUtil.getInstance(getActivity()).setStringValue("mineGrade",data.getString("grade"));
                SharedPreferencesUtil.getInstance(getActivity()).setStringValue("mineVoucher",data.getString("voucher"));
                // The grade gets a "V" prefix and a suffix, so grade 3 reads as V3 followed by the
                // suffix.
                tvMineMemLevel.setText("V"+data.getString("grade")+"会员");
                tvMineCard.setText(data.getString("voucher")+"张");
            } else {
                boolean isResult1 = false;
                if (isResult1) {
                    Hint.Short(getActivity(), response.getString("data"));
                    Tools.judgeEntryLogin(getActivity());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public void judgeNetShowData(){
        // Without a connection a toast appears and the stored grade and voucher are used, but only
        // if both were stored; otherwise the views keep their layout text.
        if (!Network.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), "请检查网络！", Toast.LENGTH_SHORT).show();
            mineMemLevel=SharedPreferencesUtil.getInstance(getActivity()).getStringValue("mineGrade",null);
            mineVoucher=SharedPreferencesUtil.getInstance(getActivity()).getStringValue("mineVoucher",null);
            if(mineMemLevel != null&& mineVoucher != null){
                tvMineMemLevel.setText("V"+mineMemLevel+"会员");
                tvMineCard.setText(mineVoucher+"张");
            }
        } else {
            requestServer();
        }
    }
    @Override
    public void onClick(View v) {
        // Any id other than the two handled here is passed to App.onCommonClick.
        if (v.getId() == R.id.ll_mine_fg_voucher) {
            Tools.startWebActivity(getActivity(), App.APP_URL + "mine/coupon");
        }else if (v.getId() == R.id.text_zongzichan) {
            //我的资产
            Intent intent = new Intent(getActivity(), InvestFragmentActivity.class);
            startActivity(intent);
        } else {
            App.onCommonClick(getActivity(), v);
        }

    }
}
