/*
 * Keeps a JSONArray as the rows of a list. update replaces the array and merge appends to it, and
 * both notify the view. Subclasses build each row in getView, using the inflater and getItem.
 */
package com.dalvidex.gzb.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSONArray 列表适配器，子类实现 getView
 */
public abstract class JsonAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	private JSONArray list = new JSONArray();

	public JsonAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void update(JSONArray array) {
		// Null becomes an empty array, so getCount never fails.
		list = array != null ? array : new JSONArray();
		notifyDataSetChanged();
	}

	public void merge(JSONArray array) {
		if (array != null) {
			for (int i = 0, n = array.length(); i < n; i++) {
				// Items are appended to the current array, so an array that was passed to update
				// is changed as well.
				list.put(array.opt(i));
			}
		}
		notifyDataSetChanged();
	}

	public JSONArray getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Returns null for a row that is not a JSON object or is out of range.
		return list.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
