/*
 * Success callback for AmyRequest JSON submissions. It may throw JSONException while reading
 * fields.
 */
package com.dalvidex.gzb.net;

import org.json.JSONException;
import org.json.JSONObject;

public interface AmyJsonListener {

	/**
	 * @category JSON成功
	 */
	public void onResponse(JSONObject response) throws JSONException;
	
}//AmyJsonListener
