/*
 * A pull-to-refresh layout whose check of whether its child can still scroll up can be handed to a
 * callback, so the owner decides when a pull down starts a refresh.
 */
package com.dalvidex.gzb.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 由回调决定子视图能否上滑的下拉刷新
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

	public interface CanChildScrollUpCallback {
		boolean canSwipeRefreshChildScrollUp();
	}

	private CanChildScrollUpCallback callback;

	public CustomSwipeRefreshLayout(Context context) {
		super(context);
	}

	public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanChildScrollUpCallback(CanChildScrollUpCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean canChildScrollUp() {
		// With a callback set its answer alone counts; true means the child can still scroll up,
		// so the pull moves the child instead of starting a refresh.
		if (callback != null) return callback.canSwipeRefreshChildScrollUp();
		return super.canChildScrollUp();
	}
}
