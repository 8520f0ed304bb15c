package com.dalvidex.gzb.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvidex.gzb.App;

import java.util.Map;

public class Tools {

	/** Growth values at which the levels V1 to V6 start, and the top of V6. */
	static final int[] GROW = {0, 500, 2000, 5000, 10000, 20000, 40000};

	public static Map<String, String> getParamsHeaders() {
		return App.headers(null);
	}

	public static void startWebActivity(Context context, String url) {
		App.startBrowser(context, url, null);
	}

	/**
	 * Each level takes a sixth of the bar, as the level markers do: the bar shows the level reached
	 * plus the part of the way to the next one, with the current value and the next level's start.
	 */
	public static void setProgressGrow(float value, ProgressBar bar, TextView current, TextView next) {
		int level = 0;
		while (level < GROW.length - 2 && value >= GROW[level + 1]) level++;
		float part = (Math.min(value, GROW[level + 1]) - GROW[level]) / (GROW[level + 1] - GROW[level]);
		bar.setMax(600);
		bar.setProgress((int) (level * 100 + part * 100));
		current.setText(String.valueOf((int) value));
		next.setText(String.valueOf(GROW[level + 1]));
	}

	/** Opens the login screen when nobody is logged in. */
	public static boolean judgeEntryLogin(Activity activity) {
		if (App.userid == null) {
			App.StartLogin(activity, false);
			return true;
		}
		return false;
	}

	/** An http(s) link opens the browser, WWW@path opens App.APP_URL + path, a class name opens that screen. */
	public static void jumpLink(String link, Activity activity) {
		if (link == null || link.length() == 0) return;
		if (link.startsWith("http://") || link.startsWith("https://")) {
			App.startBrowser(activity, link, null);
		} else if (link.startsWith("WWW@")) {
			App.startBrowser(activity, App.buildLocation(link.substring(4)), null);
		} else {
			try {
				activity.startActivity(new Intent(activity, Class.forName(link)));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public static int getWindowWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
