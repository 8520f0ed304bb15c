// Stand-in for the UnionPay SDK's pay screen (no payment service here). Billing is never done: it
// answers "cancel", unless a test sets `paid`.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	/** Answer given to the app; nothing in the app sets it. */
	public static boolean paid = false;
	/** The order number (tn) of the last payment asked for. */
	public static String lastTn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastTn = getIntent().getStringExtra("tn");
		Intent data = new Intent();
		data.putExtra("pay_result", paid ? "success" : "cancel");
		setResult(RESULT_OK, data);
		finish();
	}
}
