// Stand-in for Baidu's push SDK PushManager (no push service here): it only records the start.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static boolean started = false;
	public static int loginType;
	public static String apiKey;

	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.started = true;
		PushManager.loginType = loginType;
		PushManager.apiKey = apiKey;
	}
}
