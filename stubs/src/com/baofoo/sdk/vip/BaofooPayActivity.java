// Stand-in for the Baofoo payment SDK's pay screen (no payment service here). Billing is never
// done: it answers unpaid, unless a test sets `paid`.
package com.baofoo.sdk.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaofooPayActivity extends Activity {

	public static final String PAY_TOKEN = "PAY_TOKEN";
	public static final String PAY_BUSINESS = "PAY_BUSINESS";
	public static final String PAY_RESULT = "PAY_RESULT";
	public static final String PAY_MESSAGE = "PAY_MESSAGE";

	/** Answer given to the app; nothing in the app sets it. */
	public static boolean paid = false;
	/** The token and business flag of the last payment asked for. */
	public static String lastToken;
	public static boolean lastBusiness;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastToken = getIntent().getStringExtra(PAY_TOKEN);
		lastBusiness = getIntent().getBooleanExtra(PAY_BUSINESS, false);
		Intent data = new Intent();
		data.putExtra(PAY_RESULT, paid ? "1" : "-1");
		data.putExtra(PAY_MESSAGE, paid ? "支付成功" : "支付未完成");
		setResult(RESULT_OK, data);
		finish();
	}
}
