/*
 * A plain ProgressBar that, when built without a style of its own, takes the platform's horizontal
 * progress bar style.
 */
package com.dalvidex.gzb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 成长值进度条（水平）
 */
public class SaundProgressBar extends ProgressBar {

	public SaundProgressBar(Context context) {
		this(context, null);
	}

	public SaundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public SaundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
