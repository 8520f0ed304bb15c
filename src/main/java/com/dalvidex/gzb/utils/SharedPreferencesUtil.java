/*
 * Reads and writes strings in the "gzb" preferences file through a Store. getInstance builds a new
 * object on each call, and each set commits at once.
 */
package com.dalvidex.gzb.utils;

import android.content.Context;

public class SharedPreferencesUtil {

	private final Store store;

	private SharedPreferencesUtil(Context context) {
		store = new Store(context.getApplicationContext(), "gzb");
	}

	public static SharedPreferencesUtil getInstance(Context context) {
		return new SharedPreferencesUtil(context);
	}

	public void setStringValue(String key, String value) {
		store.put(key, value).commit();
	}

	public String getStringValue(String key, String def) {
		return store.getString(key, def);
	}
}
