/*
 * Serves the given list of fragments to the pager by position. The list is kept by reference
 * rather than copied, and getCount is its size.
 */
package com.dalvidex.gzb.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 碎片页适配器
 */
public class FPAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public FPAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
