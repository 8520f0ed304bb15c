package com.dalvidex.gzb.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

	private final SharedPreferences preferences;

	private SharedPreferencesUtil(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("gzb", Context.MODE_PRIVATE);
	}

	public static SharedPreferencesUtil getInstance(Context context) {
		return new SharedPreferencesUtil(context);
	}

	public void setStringValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public String getStringValue(String key, String def) {
		return preferences.getString(key, def);
	}
}
