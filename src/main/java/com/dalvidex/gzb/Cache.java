/*
 * Maps a key to a JSON file under cache/, either shared or inside a folder named after App.userid,
 * and reads it back leniently. The readers catch every exception: a missing, empty or invalid file
 * gives null from readObject and an empty array from readArray.
 */
package com.dalvidex.gzb;

import com.dalvidex.gzb.utils.FileStore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Copies of server data in FileStore's files; with user set, each user keeps a copy of their own.
 */
public class Cache {

	static String filename(String key, boolean user) {
		// Example: key "home" gives cache/home.json, or cache/42/home.json for userid 42 with user
		// true.
		return "cache/" + (user ? App.userid + "/" : "") + key + ".json";
	}

	static String read(String key, boolean user) {
		String text = FileStore.readFile(filename(key, user));
		// Missing and empty files both read as null.
		return text == null || text.length() == 0 ? null : text;
	}

	public static JSONObject readObject(String key, boolean user) {
		try {
			String text = read(key, user);
			return text == null ? null : new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	public static JSONArray readArray(String key, boolean user) {
		try {
			String text = read(key, user);
			return text == null ? new JSONArray() : new JSONArray(text);
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	public static void saveObject(String key, JSONObject object, boolean user) {
		FileStore.saveJSON(object, filename(key, user));
	}

	public static void saveArray(String key, JSONArray array, boolean user) {
		FileStore.saveJSON(array, filename(key, user));
	}
}
