/*
 * Wraps one preferences file and a single editor made in the constructor, so puts and removes from
 * a chain collect until commit writes them all.
 */
package com.dalvidex.gzb.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file with chained puts; commit writes them.
 */
public class Store {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public Store(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String def) {
		return preferences.getString(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		return preferences.getBoolean(key, def);
	}

	public Store put(String key, Object value) {
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// Any value that is not a Boolean, such as an Integer, is stored as its text, so it
			// must be read back with getString.
			editor.putString(key, value == null ? null : value.toString());
		}
		return this;
	}

	public Store remove(String key) {
		editor.remove(key);
		return this;
	}

	public boolean commit() {
		// Writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}
}
