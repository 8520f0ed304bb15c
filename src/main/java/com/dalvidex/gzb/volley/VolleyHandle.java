/*
 * Callbacks a caller gives VolleyHelp.startPostSubmit: they supply the request's context, URL,
 * form parameters and headers, and receive the response body or the error.
 */
package com.dalvidex.gzb.volley;

import android.content.Context;

import com.android.volley.VolleyError;

import java.util.Map;

public interface VolleyHandle {

    public Context getContext();

    public String getUrl();

    public Map<String, String> getParams();

    public Map<String, String> getHeaders();

    public boolean onStartSubmit();

    public void onResponse(String response);

    public void onErrorResponse(VolleyError error);

}
