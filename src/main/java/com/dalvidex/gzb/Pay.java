/*
 * Starts the two payment SDKs: Baofoo through its own activity, with the pay token sent as a
 * business payment, and UnionPay with the transaction number tn.
 */
package com.dalvidex.gzb;

import android.app.Activity;
import android.content.Intent;

import com.baofoo.sdk.vip.BaofooPayActivity;
import com.unionpay.UPPayAssistEx;

/**
 * 支付：宝付与银联，结果回到 WebActivity.onActivityResult
 */
public class Pay {

	public static void baofoo(Activity activity, String code) {
		Intent intent = new Intent(activity, BaofooPayActivity.class);
		intent.putExtra(BaofooPayActivity.PAY_TOKEN, code);
		intent.putExtra(BaofooPayActivity.PAY_BUSINESS, true);
		// Request code 100 marks the Baofoo result when it comes back.
		activity.startActivityForResult(intent, 100);
	}

	public static void union(Activity activity, String tn) {
		UPPayAssistEx.startPay(activity, null, null, tn, "00");
	}
}
