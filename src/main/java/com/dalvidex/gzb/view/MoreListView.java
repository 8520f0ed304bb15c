/*
 * A list with a footer that asks the listener for more rows when the user reaches the end. Both
 * scroll callbacks call loadMore, which sets loading and shows the progress footer; the caller
 * ends each load with onLoadComplete, passing true when nothing remains, and a data change outside
 * a load also clears noMore. The loading and noMore flags decide what the footer shows.
 */
package com.dalvidex.gzb.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvidex.gzb.R;

/**
 * 滑到底部自动加载更多的列表
 */
public class MoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener listener;
	private View footerProgress;
	private TextView footerText;
	private boolean loading = false;
	private boolean noMore = false;
	private int scrollState = SCROLL_STATE_IDLE;

	public MoreListView(Context context) {
		this(context, null);
	}

	public MoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View footer = LayoutInflater.from(context).inflate(R.layout.listview_footer, this, false);
		footerProgress = footer.findViewById(R.id.pull_to_refresh_load_progress);
		footerText = (TextView) footer.findViewById(R.id.pull_to_refresh_loadmore_text);
		// Added as not selectable, before any adapter is set.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
		updateFooter();
	}

	public void setLoadMoreListen(OnLoadMoreListener listener) {
		this.listener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// a list changed while no page loads was replaced (a refresh): it may page again
		if (adapter != null) adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				if (!loading) onLoadComplete(false);
			}
		});
	}

	public void onLoadComplete(boolean noMore) {
		loading = false;
		this.noMore = noMore;
		updateFooter();
	}

	/**
	 * Three states: loading shows progress and the loading text, noMore alone shows only the end
	 * text, otherwise the footer is empty.
	 */
	private void updateFooter() {
		footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		footerText.setVisibility(loading || noMore ? View.VISIBLE : View.GONE);
		footerText.setText(loading ? "加载中..." : "没有更多了");
	}

	private void loadMore() {
		// rows of the adapter, without the footer; no rows yet means nothing to page on
		int rows = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		// No listener, a load in flight, the end reached or an empty list all stop here, so a
		// burst of scroll events starts one load.
		if (listener == null || loading || noMore || rows <= 0) return;
		loading = true;
		updateFooter();
		listener.onLoadMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// getCount includes the footer, so this holds when the footer is visible as scrolling
		// stops.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// While still scrolling, reaching the last row, footer included, loads without waiting for
		// the list to stop.
		if (scrollState != SCROLL_STATE_IDLE && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}
}
