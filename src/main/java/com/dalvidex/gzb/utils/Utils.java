/*
 * Reads one entry of the app's manifest meta-data through the package manager; absent meta-data,
 * an absent key or an unknown package all give null.
 */
package com.dalvidex.gzb.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

	/** A meta-data value of the application in the manifest, or null. */
	public static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// String.valueOf gives non-text values as text, e.g. an integer 5 comes back as "5".
			return info.metaData == null || info.metaData.get(name) == null ? null : String.valueOf(info.metaData.get(name));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
