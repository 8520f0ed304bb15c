/*
 * Builds, inside the given container, a row of title tabs, a row of thin indicator lines under
 * them and a ViewPager of the fragments. A tap on a tab moves the pager, and each page change
 * calls select, which colours the chosen tab and its line; the tab and line arrays share the page
 * index.
 */
package com.dalvidex.gzb.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvidex.gzb.R;
import com.dalvidex.gzb.base.FPAdapter;

import java.util.List;

/**
 * 顶部标签 + 可滑动的碎片页
 */
public class TabSwipPager {

	private Context context;
	private FragmentManager fragmentManager;
	private LinearLayout container;
	private TextView[] tabs;
	private View[] lines;
	private ViewPager viewPager;

	public TabSwipPager(Context context, FragmentManager fragmentManager, LinearLayout container) {
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.container = container;
	}

	public boolean setFragmentList(List<Fragment> fragments, String[] titles) {
		// Null input or a count mismatch returns false and leaves the container untouched.
		if (fragments == null || titles == null || fragments.size() != titles.length) {
			return false;
		}
		// Calling again replaces everything built by an earlier call.
		container.removeAllViews();
		container.setOrientation(LinearLayout.VERTICAL);
		// Two dp in pixels, rounded: density 3 gives 6.
		int lineHeight = Math.round(2 * context.getResources().getDisplayMetrics().density);

		LinearLayout tabBar = new LinearLayout(context);
		tabBar.setOrientation(LinearLayout.HORIZONTAL);
		tabBar.setBackgroundColor(Color.WHITE);
		LinearLayout lineBar = new LinearLayout(context);
		lineBar.setOrientation(LinearLayout.HORIZONTAL);
		lineBar.setBackgroundColor(Color.WHITE);

		tabs = new TextView[titles.length];
		lines = new View[titles.length];
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < titles.length; i++) {
			final int index = i;
			tabs[i] = (TextView) inflater.inflate(R.layout.custom_tab_view, tabBar, false);
			tabs[i].setText(titles[i]);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// viewPager is set further down in this method, before any tab can be tapped.
					viewPager.setCurrentItem(index);
				}
			});
			// Zero width with weight 1 gives each tab, and each line below, an equal share of the
			// row.
			tabBar.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			lines[i] = new View(context);
			lineBar.addView(lines[i], new LinearLayout.LayoutParams(0, lineHeight, 1f));
		}

		viewPager = new ViewPager(context);
		// the fragment manager finds the page container by this id
		viewPager.setId(View.generateViewId());
		container.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		container.addView(lineBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight));
		// Height 0 with weight 1 gives the pager the space left under the two bars.
		container.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		viewPager.setAdapter(new FPAdapter(fragmentManager, fragments));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// No page change has happened yet, so the first tab is highlighted here.
		select(0);
		return true;
	}

	private void select(int position) {
		for (int i = 0; i < tabs.length; i++) {
			boolean selected = i == position;
			tabs[i].setTextColor(Color.parseColor(selected ? "#1e9ff8" : "#333333"));
			lines[i].setBackgroundColor(Color.parseColor(selected ? "#1e9ff8" : "#e5e5e5"));
		}
	}
}
