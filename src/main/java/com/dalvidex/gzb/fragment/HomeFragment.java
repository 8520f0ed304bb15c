/*
 * Builds the home tab: a looping banner of ad images with position dots, and a list of recommended
 * products, with pull-to-refresh that reloads both. The banner comes from the adlist endpoint or,
 * offline, from its cached copy. onAdlistResponse turns each entry into a clickable ImageView,
 * rebuilds the dots and starts a 3000 ms auto-scroll through runLoop on the static handler. The
 * product list comes from the prefer endpoint, with cached data shown first when none is held yet.
 * onResume fetches both the first time and afterwards shows the held arrays again; onPause stops
 * the scroll.
 */
package com.dalvidex.gzb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.Cache;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.activity.UnionActivity;
import com.dalvidex.gzb.adapter.InvestAdapter;
import com.dalvidex.gzb.base.JsonAdapter;
import com.dalvidex.gzb.base.LPAdapter;
import com.dalvidex.gzb.net.AmyJsonListener;
import com.dalvidex.gzb.net.AmyRequest;
import com.dalvidex.gzb.utils.Hint;
import com.dalvidex.gzb.utils.Network;
import com.dalvidex.gzb.utils.Tools;
import com.dalvidex.gzb.view.LoopViewPager;
import com.dalvidex.gzb.widget.RefreshFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 *
 */
public class HomeFragment extends RefreshFragment implements View.OnClickListener {
    View view;
    TextView textScore;
    TextView textInvite;
    TextView textService;
    TextView textSignin;
    /**
     * Shared by all instances. Every call to runLoop removes this instance's runnable before
     * posting it again, so at most one scroll tick is pending.
     */
    private static final Handler handler = new Handler();
    /**
     * Last product array shown. While it is null, initPrefer reads the cache before requesting.
     */
    private JSONArray preferArray;
    /**
     * Last banner array, which onResume hands back to onAdlistResponse without saving it again.
     */
    private JSONArray adlistArray;
    ListView investListView;
    private JsonAdapter preferAdapter;
    private LoopViewPager vpager;
    /**
     * One ImageView per banner entry; onResume uses an empty list as the sign that nothing has
     * been loaded yet.
     */
    private List<ImageView> imageViewList = new ArrayList<ImageView>();
    LinearLayout dotter;
    /**
     * One dot per banner entry, in entry order; onPageSelected enables only the dot for the
     * current page.
     */
    ImageView[] dotterView;
    private LPAdapter<ImageView> vAdapter;
    LinearLayout vg_index_union;

    // 广告轮播任务，每个实例各自持有
    private Runnable runnable = null;
    /**
     * Kept so that the previous listener can be removed before a new one is added each time the
     * banner is rebuilt.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 获取首页视图
        view = inflater.inflate(R.layout.activity_home, container, false);
        // 设置下拉刷新
        super.initRefreshSetting(view.findViewById(R.id.re_main));

        investListView = (ListView) view.findViewById(R.id.lv_index_invest);
        // The list stays empty until initPrefer or onResume passes it an array.
        preferAdapter = new InvestAdapter(getActivity());
        investListView.setAdapter(preferAdapter);

        vpager = (LoopViewPager) view.findViewById(R.id.vp_banner);
        // 获取小圆点的容器
        dotter = (LinearLayout) view.findViewById(R.id.vp_dotter);

        vg_index_union = (LinearLayout) view.findViewById(R.id.vg_index_union);
        vg_index_union.setOnClickListener(this);
        // Sizes the banner container from the screen width before the first layout.
        setViewPagerHeight(view);

        return view;
    }

    @Override
    public void onResume() {
        // The first resume starts both loads. Later resumes show the held data again, and
        // onAdlistResponse restarts the scroll that onPause stopped.
        if (imageViewList.size() == 0) {
            // 广告列表为空时:
            // 开启广告请求
            initAdList();
            // 开启理财请求
            initPrefer();
        } else {
            // 如果数据不为空,刷新适配器
            if (preferArray.length() > 0) {
                preferAdapter.update(preferArray);
            }
            // 更新广告界面
            onAdlistResponse(adlistArray, false);
        }
        super.onResume();
    }
    private void initAdList() {
        //离线时从缓存中读取广告，在线就通过网络请求
        if (Network.isOffline(getActivity())) {
            // Offline, the cached banner is shown and no request is made.
            JSONArray array = Cache.readArray("adlist", false);
            this.onAdlistResponse(array, false);
        } else {
            AmyRequest.from(getActivity()).get("adlist").submit(new AmyJsonListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Only result "true" builds the banner, and only while the fragment is
                        // attached; any other result is ignored without a hint.
                        if (getActivity() != null && response.getString("result").equals("true")) {
                            onAdlistResponse(response.getJSONArray("data"), true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Caches the array when save is true, then rebuilds everything the banner depends on: the
     * image list, the dots, the adapter, the page listener and the scroll timer. An entry that
     * fails to parse still adds a blank ImageView, so the page count and the dot count stay equal.
     */
    void onAdlistResponse(JSONArray array, boolean save) {
        if (save) {
            Cache.saveArray("adlist", array, false);
        }
        imageViewList = new ArrayList<ImageView>();
        // 封装成一个个ImageView
        for (int i = 0; i < array.length(); i++) {
            ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            try {
                final JSONObject object = array.getJSONObject(i);
                // 动态加载图片
                App.imageLoader(getActivity(), iv, object.getString("img"), true, false);
                // 绑定点击事件
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String url = object.getString("url");
                            String title = object.getString("title");
                            if (url.startsWith("http://") || url.startsWith("https://")) {
                                Intent intent = new Intent("com.dalvidex.gzb.intent.BROWSER");
                                intent.putExtra("title", title);
                                intent.putExtra("url", url);
                                getActivity().startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            imageViewList.add(iv);
        }
        adlistArray = array;
        // 清空，准备重新添加
        // 创建底部dotter，表示位置
        dotter.removeAllViews();
        // Sized from the same array as imageViewList, so each page has a dot at the same index.
        dotterView = new ImageView[adlistArray.length()];
        for (int i = 0; i < array.length(); i++) {
            ImageView iv = new ImageView(getActivity());
            iv.setBackgroundResource(R.drawable.selector_indicator);
            dotterView[i] = iv;
            if (i > 0) {
                // 除首个外其余圆点设为未选中状态
                iv.setEnabled(false);
            }
            // 更新LinearLayout.LayoutParam
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are given in pixels, so the dot spacing does not scale with screen density.
            params.setMargins(10, 10, 10, 10);
            iv.setLayoutParams(params);
            dotter.addView(iv);
        }// 适配器重新安置图片
        vAdapter = new LPAdapter<>(imageViewList);
        // 开启轮询
        runLoop(3000, false);
        vpager.setAdapter(vAdapter);
        // 设置一个监听器，当ViewPager中的页面改变时调用；换下上一次的监听器
        vpager.removeOnPageChangeListener(pageChangeListener);
        vpager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
            // 新的页面被显示时调用，每当滑到新的页面就调用该方法
            @Override
            public void onPageSelected(int arg0) {
                // Moves the page index back by one and wraps it. With three dots, page 1 lights
                // dot 0, page 2 lights dot 1, and page 0 lights dot 2.
                int newPosition = (arg0 + dotterView.length - 1) % dotterView.length;
                // 更改dotter状态
                for (int i = 0; i < dotterView.length; i++) {
                    if (i == newPosition) {
                        dotterView[i].setEnabled(true);
                    } else {
                        dotterView[i].setEnabled(false);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // 滚动状态改变时调用该方法，状态分为三种
                // ViewPager.SCROLL_STATE_IDLE 页面静止
                // ViewPager.SCROLL_STATE_DRAGGING 页面正在被滑动
                // ViewPager.SCROLL_STATE_SETTLING 用户手抬起
                if (ViewPager.SCROLL_STATE_DRAGGING == arg0) {
                    handler.removeCallbacks(runnable);// 停止轮询
                } else if (ViewPager.SCROLL_STATE_SETTLING == arg0) {
                    // The loop restarts when the finger lifts, so the next automatic tick comes a
                    // full 3000 ms after the swipe.
                    runLoop(3000, false);// 开始轮询
                }
            }
        });

    }
    void initPrefer() {
        //如果preferArray为空或者网络断开，先读取缓存
        if (preferArray == null || Network.isOffline(getActivity())) {
            JSONArray cacheArray = Cache.readArray("prefer", false);
            this.onPreferTrue(cacheArray, false);
            //网络断开，不进行网络请求
            if (Network.isOffline(getActivity())){
                return;
            }
        }
        AmyRequest.from(getActivity()).get("prefer")
                .submit(new AmyJsonListener() {

                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        onPreferResponse(response);
                    }
                });
    }
    /**
     * 收益请求
     * */
    void onPreferResponse(JSONObject response) throws JSONException {
        // Only the exact string "true" counts as success; otherwise "data" holds the message shown
        // as a hint.
        if (response.getString("result").equals("true")) {
            JSONArray array = response.getJSONArray("data");
            if (array != null) {
                onPreferTrue(array,true);
            }
        } else {
            Hint.Short(getActivity(), response.getString("data"));
        }
    }

    /**
     * 请求成功后的数据处理
     *
     * @param array
     * @param save
     */
    void onPreferTrue(JSONArray array,boolean save){
        // Held even when it came from the cache, so a later initPrefer made while online skips the
        // cache read.
        preferArray = array;
        preferAdapter.update(array);
        if (save){
            // Only network results are saved, so a cache read is never written back to the cache.
            Cache.saveArray("prefer", preferArray, false);
        }
    }
    /**
     * Sets the banner height to one third of the screen width, using integer division: a width of
     * 1080 gives 360 and a width of 1000 gives 333.
     */
    private void setViewPagerHeight(View view) {
        LinearLayout viewpager_parent = (LinearLayout) view.findViewById(R.id.vp_bannerparent);
        // 设置viewpager_parent大小为900*300，但在多种分辨率下要等比缩放
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 获取手机宽度
        int phoneWidth = Tools.getWindowWidth(getActivity());
        // 300/900*phoneWidth
        int phoneHeight = phoneWidth / 3;
        params.height = phoneHeight;
        viewpager_parent.setLayoutParams(params);
    }

    /**
     * @param run true则更新当前界面现实的位置，false不改变
     *            延时执行run指定的命令
     */

    // 每隔timer毫秒执行一次run指定的命令及滚动图片
    public void runLoop(final long timer, boolean run) {
        // The first call only creates the runnable and posts it. Each later call, including the
        // runnable's own tick, moves forward one page when run is true and there are pages, then
        // replaces the pending post. Called with run false, it only restarts the delay. Example
        // with three images: current item 2 becomes (2 + 1) % 3 = 0, a jump without animation.
        if (runnable == null) {
            // 新建一个runnable对象
            runnable = new Runnable() {
                @Override
                public void run() {
                    // 递归
                    runLoop(timer, true);
                }
            };
        } else {
            if (run && imageViewList.size() > 0) {// 将界面滚动到下一个
                vpager.setCurrentItem((vpager.getCurrentItem() + 1) % imageViewList.size(), false);
            }
            // 每次都把runnable清理出队列
            handler.removeCallbacks(runnable);
            // postDelayed(runnable,delayMillis) 在间隔delayMillis毫秒后调用runnable指定的命令
        }
        // Every path ends here, so exactly one new tick is posted timer ms ahead.
        handler.postDelayed(runnable, timer);
    }

    @Override
    public void onPause() {
        // 停止轮询；onResume 重建广告时再开启
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.vg_index_union://商盟
                // The union screen needs a logged-in user; anyone else is sent to login.
                if (App.userid != null) {
                    startActivity(new Intent(getActivity(), UnionActivity.class));
                } else {
                    App.StartLogin(getActivity(), false);
                }
                break;
        }
    }

    /**
     * 刷新数据
     */
    @Override
    protected void onLoadRefresh() {
        // 开启广告请求
        initAdList();
        // 开启理财请求
        initPrefer();
    }
}
