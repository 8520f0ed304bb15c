/*
 * Pages a fixed set of image views in a pager that looks endless: getCount is Integer.MAX_VALUE.
 * Each position maps to a column by the image count and to one of two rows that alternate each
 * full cycle. instantiateItem and destroyItem use the same mapping, so the view removed is the one
 * that was added.
 */
package com.dalvidex.gzb.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class IndexPagerAdapter extends PagerAdapter {

	private ImageView[][] mimageview;
	private int[] mimageres;

	public IndexPagerAdapter(ImageView[][] mimageview, int[] mimageres) {
		this.mimageview = mimageview;
		this.mimageres = mimageres;
	}

	//实现无限循环。
	@Override
	public int getCount() {
		// Positions never run out, so swiping in either direction keeps cycling.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// With one image, position 4 gives row 4 / 1 % 2 = 0 and position 5 gives row 1, so
		// neighbouring pages use different views.
		if(mimageres.length == 1){
			container.addView(mimageview[position / mimageres.length % 2][0], 0);
			return mimageview[position / mimageres.length % 2][0];
		}else{
			// With 3 images, position 7 gives row 7 / 3 % 2 = 0 and column 7 % 3 = 1.
			container.addView(mimageview[position / mimageres.length % 2][position % mimageres.length], 0);
		}

		return mimageview[position / mimageres.length % 2][position % mimageres.length];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		if(mimageres.length == 1){
			container.removeView(mimageview[position / mimageres.length % 2][0]);
		}else{
			container.removeView(mimageview[position / mimageres.length % 2][position % mimageres.length]);
		}
	}
}
