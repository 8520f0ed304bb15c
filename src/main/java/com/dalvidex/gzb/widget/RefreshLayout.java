/*
 * Adds load-more to a pull-to-refresh layout: the first ListView in its tree, found at layout,
 * reports its scrolls here, and every touch passing through records where the finger went down and
 * where it is now. A load starts when the finger has moved up by at least the touch slop and the
 * list shows its last row, and further loads stay blocked until the caller calls
 * setLoading(false).
 */
package com.dalvidex.gzb.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新，并在列表上拉到底部时加载更多
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	public interface OnLoadListener {
		void onLoad();
	}

	private OnLoadListener loadListener;
	private ListView listView;
	private boolean loading = false;
	private final int touchSlop;
	private float downY, lastY;

	public RefreshLayout(Context context) {
		this(context, null);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.loadListener = listener;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Searched for at each layout until one is found; setting this layout as its scroll
		// listener replaces any listener the list had.
		if (listView == null) {
			listView = findList(this);
			if (listView != null) listView.setOnScrollListener(this);
		}
	}

	/**
	 * Depth first, children in order; returns the first ListView met, or null.
	 */
	private static ListView findList(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ListView) return (ListView) child;
			if (child instanceof ViewGroup) {
				ListView found = findList((ViewGroup) child);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Seen here before the children get the event, so the finger is tracked even while the list
	 * consumes the moves.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			lastY = event.getY();
			if (canLoad()) load();
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean isBottom() {
		return listView != null && listView.getAdapter() != null && listView.getCount() > 0
				&& listView.getLastVisiblePosition() == listView.getCount() - 1;
	}

	// a pull up of the finger, at the bottom of the list, while nothing loads
	private boolean canLoad() {
		// The finger's y falls as it moves up: down at 500 and now at 480 gives 20, enough with a
		// slop of 16.
		return loadListener != null && !loading && !isRefreshing() && downY - lastY >= touchSlop && isBottom();
	}

	private void load() {
		loading = true;
		// the next load needs a new pull up
		lastY = downY;
		loadListener.onLoad();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Lets a load start mid-gesture, as soon as the list scrolls to its last row while the
		// finger is still pulling up.
		if (canLoad()) load();
	}
}
