/*
 * Shows the text as a short toast on the given context.
 */
package com.dalvidex.gzb.utils;

import android.content.Context;
import android.widget.Toast;

public class Hint {

	public static void Short(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
