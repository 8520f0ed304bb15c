/*
 * Shows a fixed list of views as the pages of a ViewPager. Each page's key object is the view
 * itself, so isViewFromObject compares by identity.
 */
package com.dalvidex.gzb.base;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 视图页适配器
 */
public class LPAdapter<T extends View> extends PagerAdapter {

	private List<T> views;

	public LPAdapter(List<T> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		T view = views.get(position);
		// A view can have only one parent, so a view still attached elsewhere is removed first;
		// otherwise addView would throw.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
