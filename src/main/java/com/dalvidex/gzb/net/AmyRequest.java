/*
 * A fluent builder for API calls: from(activity), then optional param(name, value), then get or
 * post(api), then submit(listener). get and post prefix App.API_URL onto relative paths. Absolute
 * http or https URLs are used unchanged. For GET, submit folds the parameters into the query
 * string and sets param to null, so every parameter must be added before submit. The built object
 * is then handed to App.request together with the JSON or image listener.
 */
package com.dalvidex.gzb.net;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.android.volley.Request.Method;
import com.dalvidex.gzb.App;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class AmyRequest {
	
	private String				url;
	/**
	 * Starts as an empty object. A GET submit sets it to null, after which param() returns null.
	 */
	private JSONObject			param 		= new JSONObject();
	private Activity 			activity;
	private int					method		= Method.GET;
	
	private AmyRequest(Activity activity){
		this.activity = activity;
	}//private
	
	
	public static AmyRequest from(Activity activity){
		return new AmyRequest(activity);
	}//from
	
	public Activity activity(){
		return activity;
	}//activity
	
	public String url(){
		return url;
	}//url
	
	public int method(){
		return method;
	}//method
	
	
	
	public String param(){
		if(param==null){
			return null;
		}//if
		// Each pair is added as "&name=value" with UTF-8 URL encoding, then the leading "&" is
		// dropped. For example, {"a":"1","b":"x y"} gives "&a=1&b=x+y", then "a=1&b=x+y". With no
		// pairs the result is "".
		String rtn		= "";
		Iterator<String> iter	= param.keys();
		try{
			while(iter.hasNext()){
	            String	name	= iter.next();
	            String	value	= param.getString(name);
	            rtn += "&";
	            rtn += URLEncoder.encode(name, "UTF-8");
	            rtn += "=";
	            rtn += URLEncoder.encode(value, "UTF-8");
	        }//while
		}catch(Exception e){}
		return rtn.substring(rtn.length() <= 1 ? 0 : 1);
	}//param
	
	public AmyRequest param(String name, String value){
		try{
			// Adding the same name twice keeps only the later value. Failures are ignored.
			param.put(name, value);
		}catch(Exception e){}
		return this;
	}//param
	
	public AmyRequest get(String api){
		url		= api;
		if(!url.toLowerCase().startsWith("https://") && !url.toLowerCase().startsWith("http://")){
			url		= App.API_URL + url;
		}//if
		method	= Method.GET;
		return this;
	}//get
	
	public AmyRequest post(String api){
		url			= api;
		if(!url.toLowerCase().startsWith("https://") && !url.toLowerCase().startsWith("http://")){
			url		= App.API_URL + url;
		}//if
		method	= Method.POST;
		return this;
	}//post
	
	public void submit(final AmyJsonListener listener){
		if(method==Method.GET){
			String param = param();
			// A "?" after the first character means a query already exists, so "&" is added. For
			// example, "…/rank" becomes "…/rank?" and "…/item?offset=2" becomes
			// "…/item?offset=2&".
			url += url.indexOf("?") > 0 ? "&" : "?";
			url += param;
			this.param	= null;
		}
		App.request(this, listener);
	}//submit

	/**
	 * URL handling is the same as for JSON. Only the listener type, and so the App.request
	 * overload called, differs.
	 */
	public void submit(final AmyImageListener listener){
		if(method==Method.GET){
			String param = param();
			url += url.indexOf("?") > 0 ? "&" : "?";
			url += param;
			this.param	= null;
		}
		App.request(this, listener);
	}//submit
	
	
}//AmyRequest
