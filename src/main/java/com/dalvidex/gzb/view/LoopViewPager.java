/*
 * Wraps the given adapter in LoopAdapter and turns between the positions callers use and the
 * pager's own. setAdapter builds the wrapper and starts on inner position 1; a scroll listener
 * waits for the pager to settle and jumps from a copy to its real page; getCurrentItem and
 * setCurrentItem add or remove the offset of one.
 */
package com.dalvidex.gzb.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

/**
 * 循环轮播的ViewPager。n (>1) 页时内部有 n+2 页：0 为末页的副本，1..n 为真实页，n+1 为首页的副本；
 * 停在副本上时无动画跳到对应的真实页。getCurrentItem/setCurrentItem 用真实位置，
 * 页面监听收到的是内部位置。
 */
public class LoopViewPager extends ViewPager {

	private LoopAdapter loop;

	public LoopViewPager(Context context) {
		this(context, null);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// For n = 3, settling on inner 0 jumps to inner 3 and settling on inner 4 jumps to
				// inner 1.
				if (state != SCROLL_STATE_IDLE || loop == null || loop.n() < 2) return;
				int inner = inner();
				if (inner == 0) LoopViewPager.super.setCurrentItem(loop.n(), false);
				else if (inner == loop.n() + 1) LoopViewPager.super.setCurrentItem(1, false);
			}
		});
	}

	private int inner() {
		return super.getCurrentItem();
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		loop = adapter == null ? null : new LoopAdapter(adapter);
		super.setAdapter(loop);
		if (loop != null && loop.n() > 1) super.setCurrentItem(1, false);
	}

	@Override
	public int getCurrentItem() {
		return loop == null ? 0 : loop.real(inner());
	}

	@Override
	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		// With copies present real item 0 sits at inner 1, hence item + 1; with one page or none
		// the positions are the same.
		super.setCurrentItem(loop != null && loop.n() > 1 ? item + 1 : item, smoothScroll);
	}

	/**
	 * A real page and its copy share one view: it belongs to the inner position that placed it
	 * last, and the current page always takes it back.
	 */
	private class LoopAdapter extends PagerAdapter {
		final PagerAdapter adapter;
		/**
		 * For each real page, the inner position that now holds its view, or -1 when none does;
		 * objects keeps the wrapped adapter's object for that view.
		 */
		final int[] owner;
		final Object[] objects;

		LoopAdapter(PagerAdapter adapter) {
			this.adapter = adapter;
			owner = new int[adapter.getCount()];
			objects = new Object[owner.length];
			Arrays.fill(owner, -1);
		}

		int n() {
			return owner.length;
		}

		int real(int inner) {
			// For n = 3, inner 0 gives 2, inner 1 gives 0 and inner 4 gives 0; with one page only
			// real 0 exists.
			return n() > 1 ? (inner + n() - 1) % n() : 0;
		}

		@Override
		public int getCount() {
			return n() > 1 ? n() + 2 : n();
		}

		private void place(ViewGroup container, int inner) {
			int r = real(inner);
			objects[r] = adapter.instantiateItem(container, r);
			owner[r] = inner;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int r = real(position);
			// The returned key is the inner position, not the wrapped object; a view already held
			// by the shown inner position is not placed again for its twin.
			if (owner[r] < 0 || owner[r] != inner()) place(container, position);
			return new int[] { position };
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			int r = real(position);
			// Only the owner destroys the wrapped view, so dropping a copy leaves the view alive
			// while the other position holds it.
			if (owner[r] == position) {
				adapter.destroyItem(container, r, objects[r]);
				owner[r] = -1;
			}
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			if (owner[real(position)] != position) place(container, position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			int position = ((int[]) object)[0];
			int r = real(position);
			// A view matches only its owner's key, so the shared view counts for one position at a
			// time.
			return owner[r] == position && adapter.isViewFromObject(view, objects[r]);
		}
	}
}
