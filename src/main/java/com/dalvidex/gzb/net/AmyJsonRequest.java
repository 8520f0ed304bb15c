/*
 * A Volley JsonRequest that parses the response body into a JSONObject and sends headers supplied
 * by the caller. The body is decoded with the charset taken from the response headers. Cache
 * metadata comes from the same headers. A bad charset or invalid JSON becomes a ParseError
 * response, so Volley hands the failure to the error listener instead of throwing.
 */
package com.dalvidex.gzb.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AmyJsonRequest extends JsonRequest<JSONObject> {
	
	private Map<String,String> headers=Collections.emptyMap();
	public AmyJsonRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,Map<String, String> headers) 
	{
		super(method, url, requestBody, listener,errorListener);
		// The default empty map is replaced by whatever the caller passes, which may be null.
		// getHeaders turns null into an empty map.
		this.headers=headers;
	}//AmyJsonRequest
	
	
	
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers==null ? Collections.<String, String>emptyMap() : headers;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> rtn = null;
		try{
			// HttpHeaderParser.parseCharset reads the charset from Content-Type. When none is
			// given, Volley falls back to its default charset.
			String json = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
			// parseCacheHeaders builds the cache entry from the server's caching headers.
			rtn = Response.success(new JSONObject(json),HttpHeaderParser.parseCacheHeaders(response));
		}catch(UnsupportedEncodingException e){
			rtn = Response.error(new ParseError(e));
		}catch(JSONException je){
			rtn = Response.error(new ParseError(je));
		}
		return rtn;
	}//parseNetworkResponse

	
	
}//AmyJsonRequest
