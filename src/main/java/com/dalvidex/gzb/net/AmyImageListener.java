/*
 * Success callback for AmyRequest image requests, receiving the Bitmap.
 */
package com.dalvidex.gzb.net;

import android.graphics.Bitmap;

public interface AmyImageListener {

	/**
	 * @category 图片成功
	 */
	public void onResponse(Bitmap bitmap);
	
}//AmyImageListener
