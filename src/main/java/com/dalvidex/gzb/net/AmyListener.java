package com.dalvidex.gzb.net;

/**
 * Generic success callback carrying a response of type T.
 */
public interface AmyListener<T> {

	/**
	 * @category 请求成功
	 */
	public void onResponse(T response);
	
}//AmyListener
