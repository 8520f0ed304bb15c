/*
 * Base Fragment that connects a SwipeRefreshLayout to a subclass's onLoadRefresh, with
 * initRefreshSetting required before any swipe. Each swipe disables the layout and schedules a
 * reset that clears the spinner and re-enables it after 1500 ms. Only then does it call
 * onLoadRefresh, so the 1500 ms is counted from before the load starts.
 */
package com.dalvidex.gzb.widget;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

public abstract class RefreshFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;

    protected abstract void onLoadRefresh();

    @Override
    public void onRefresh() {
        refreshLayout.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
            }
        }, 1500);
        onLoadRefresh();
    }

    /**
     * A view that is not a SwipeRefreshLayout fails the cast, and then the listener is never set.
     */
    protected void initRefreshSetting(View content) {
        try {
            refreshLayout = (SwipeRefreshLayout) content;
            refreshLayout.setColorSchemeColors(
                    Color.GRAY, Color.CYAN, Color.GREEN, Color.BLUE);
            refreshLayout.setOnRefreshListener(this);
        } catch (Exception e) {
        }
    }
}
