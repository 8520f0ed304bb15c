/*
 * Each instance is a single post: the constructor stores url, params and headers and submits
 * itself at once, the getters hand these back, and the two reply methods pass the text or the
 * error on to the callback.
 */
package com.dalvidex.gzb.volley;

import android.content.Context;

import com.android.volley.VolleyError;

import java.util.Map;

/**
 * Posts the params to the url through VolleyHelp and hands the outcome to the callback.
 */
public class VolleyUtils implements VolleyHandle {

	private final Context context;
	private final String url;
	private final Map<String, String> params;
	private final VolleyResultCallback callback;
	private final Map<String, String> headers;

	public VolleyUtils(Context context, String url, Map<String, String> params, VolleyResultCallback callback, Map<String, String> headers) {
		this.context = context;
		this.url = url;
		this.params = params;
		this.callback = callback;
		this.headers = headers;
		// Submitted last, once every field the getters return is set.
		VolleyHelp.startPostSubmit(this);
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public Map<String, String> getParams() {
		return params;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public boolean onStartSubmit() {
		return true;
	}

	@Override
	public void onResponse(String response) {
		// The callback must not be null, or each reply throws here.
		callback.onSuccess(response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		callback.onError(error);
	}
}
