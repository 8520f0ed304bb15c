/*
 * Shows the club tab: a login prompt for visitors or, for a logged-in user, the total amount and
 * accumulated interest above a three-page tab pager. onCreateView builds the view tree once and
 * picks the panel from App.userid. onResume switches to the club panel and fetches the totals when
 * a user id has appeared since then. The wealth/index response reaches onIndexResponse, which
 * fills the two totals or shows the server's message as a short hint.
 */
package com.dalvidex.gzb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.net.AmyJsonListener;
import com.dalvidex.gzb.net.AmyRequest;
import com.dalvidex.gzb.utils.Encoder;
import com.dalvidex.gzb.utils.Hint;
import com.dalvidex.gzb.widget.TabSwipPager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 俱乐部页面
 */
public class ClubFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls. Once it is set, the same tree is returned, and the login
     * check and the request below are not repeated there.
     */
    View view;// 总视图
    /**
     * Built in initView over the llTabSwipPager container, with the three pages from initData.
     */
    private TabSwipPager tabSwipPager;
    private LinearLayout llTabSwipPager;
    /**
     * Page titles, in the same order as the fragments in fragmentsList.
     */
    private String[] tags;
    private ArrayList<Fragment> fragmentsList;

    private TextView text_zongzichan, text_leijishouyi, text_login;
    /**
     * onCreateView shows one of these and hides the other: ll_club when App.userid is set,
     * ll_unclub with the login link otherwise.
     */
    private LinearLayout ll_club, ll_unclub;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseSavedInstanceState(savedInstanceState);
    }

    /**
     * Writes nothing to the bundle; the fragment rebuilds its state from App.userid and the
     * network instead.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {

    }

    /**
     * Empty hook, called from both onCreate and onCreateView.
     */
    public void parseSavedInstanceState(Bundle state) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parseSavedInstanceState(savedInstanceState);
        // 加载视图
        if (view == null) {
            // Inflation, view lookup and the login branch run only on the first call; onResume
            // shows the club panel once App.userid is set later.
            view = inflater.inflate(R.layout.activity_club, container, false);

            ll_club = (LinearLayout) view.findViewById(R.id.ll_club);
            ll_unclub = (LinearLayout) view.findViewById(R.id.ll_unclub);
            text_login = (TextView) view.findViewById(R.id.text_login);
            text_zongzichan = (TextView) view.findViewById(R.id.text_zongzichan);
            text_leijishouyi = (TextView) view.findViewById(R.id.text_leijishouyi);

            // Runs before the login branch, so the tab pager is built whether or not a user is
            // logged in.
            initView();

            if (App.userid != null) {
                ll_club.setVisibility(View.VISIBLE);
                ll_unclub.setVisibility(View.GONE);
                initMy();
            } else {
                ll_unclub.setVisibility(View.VISIBLE);
                ll_club.setVisibility(View.GONE);
                text_login.setOnClickListener(this);
            }

        }
        return view;
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // 初始化数据
        initData();
        // 获取容器
        llTabSwipPager = (LinearLayout) view.findViewById(R.id.llTabSwipPager);
        // new对象
        tabSwipPager = new TabSwipPager(getActivity(),
                getActivity().getSupportFragmentManager(), llTabSwipPager);
        // 设置数据
        if (!tabSwipPager.setFragmentList(fragmentsList, tags)) {
            // If the pager rejects the list, the host activity is finished, not just this tab.
            System.out.println("初始化失败");
            getActivity().finish();// 关闭当前界面
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 初始化Fragment
        fragmentsList = new ArrayList<>();
        // The order of these adds sets the tab order and matches the titles below.
        fragmentsList.add(new VipFragment());
        fragmentsList.add(new MyInvestFragment());
        fragmentsList.add(new RankFragment());
        // 初始化标题
        tags = new String[]{"VIP+产品", "我的VIP+", "俱乐部排名"};
    }

    void initMy() {
        // The listener hands the parsed JSON to onIndexResponse.
        AmyRequest.from(getActivity()).get("wealth/index").submit(new AmyJsonListener() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                onIndexResponse(response);
            }
        });
    }

    void onIndexResponse(JSONObject response) throws JSONException {
        // Only the exact string "true" counts as success; on any other result, "data" holds the
        // message shown to the user.
        if (response.getString("result").equals("true")) {
            JSONObject data = response.getJSONObject("data");
            text_zongzichan.setText(Encoder.moneyNumber(data.getString("amount")));
            text_leijishouyi.setText(Encoder.moneyNumber(data.getString("interest")));
        } else {
            Hint.Short(getActivity(), response.getString("data"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A user who logged in from the login link comes back to the club panel and its totals.
        if (App.userid != null && ll_club.getVisibility() != View.VISIBLE) {
            ll_club.setVisibility(View.VISIBLE);
            ll_unclub.setVisibility(View.GONE);
            // Runs only on the switch to the club panel; later resumes skip it because ll_club is
            // already visible, so the totals are not fetched again.
            initMy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_login://点击登录
                // Login is started from the host activity; onResume picks up the new App.userid
                // when the user returns.
                App.StartLogin(getActivity(), false);
                break;
        }
    }
}
