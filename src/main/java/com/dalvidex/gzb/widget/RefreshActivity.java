/*
 * Base Activity that connects a SwipeRefreshLayout to a subclass's onLoadRefresh. The subclass
 * must call initRefreshSetting with its layout before any swipe. Each swipe then runs
 * onLoadRefresh and disables the layout. After a fixed 1500 ms it clears the spinner and
 * re-enables the layout, whenever loading actually finishes.
 */
package com.dalvidex.gzb.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

public abstract class RefreshActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;

    protected abstract void onLoadRefresh();

    @Override
    public void onRefresh() {
        onLoadRefresh();
        refreshLayout.setEnabled(false);
        // A Handler made here binds to the UI thread that called onRefresh, so the delayed reset
        // also runs on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
            }
        }, 1500);
    }

    protected void initRefreshSetting(View content) {
        try {
            // If content is not a SwipeRefreshLayout, the cast throws and the catch skips
            // setOnRefreshListener, so swipes never reach onRefresh.
            refreshLayout = (SwipeRefreshLayout) content;
            refreshLayout.setColorSchemeColors(
                    Color.GRAY, Color.CYAN, Color.GREEN, Color.BLUE);
            refreshLayout.setOnRefreshListener(this);
        } catch (Exception e) {
        }
    }
}
