/*
 * Callback contract with two no-argument methods, onTop and notOnTop, for implementers to handle.
 */
package com.dalvidex.gzb.view;

public interface IWebViewScroll {
	public void onTop();
	public void notOnTop();
}
