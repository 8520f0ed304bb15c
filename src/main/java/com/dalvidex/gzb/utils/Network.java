/*
 * Reports whether the active network is connected. A null context counts as offline, and isOnline
 * and isOffline are the two readings of the same check.
 */
package com.dalvidex.gzb.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

	public static boolean isNetworkConnected(Context context) {
		if (context == null) return false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Having no active network at all also gives false.
		return info != null && info.isConnected();
	}

	public static boolean isOnline(Context context) {
		return isNetworkConnected(context);
	}

	public static boolean isOffline(Context context) {
		return !isNetworkConnected(context);
	}
}
