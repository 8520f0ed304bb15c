/*
 * Splash screen that moves on after 2000 ms or on a tap on the root view, whichever comes first.
 * onStart schedules enterHome on a static handler, and onStop or a tap cancels it, so it runs once
 * per visible stay. enterHome routes by login and gesture state, then always finishes.
 */
package com.dalvidex.gzb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.R;

public class WelcomeActivity extends Activity implements View.OnClickListener {

	private static Handler handler = new Handler();

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			enterHome();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first launch this stores the flag as true; later launches find it already set and
		// skip the write.
		if (!App.store("app").getBoolean("nonevirgin", false)) {
			App.store("app").put("nonevirgin", true).commit();
		}

		setContentView(R.layout.activity_entrance);
		findViewById(R.id.rooter).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		handler.postDelayed(runnable, 2000);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// a user who left (back, home) is not taken on; onStart waits again on return
		handler.removeCallbacks(runnable);
		super.onStop();
	}

	void enterHome() {
		// With no userid the screen goes straight to the index intent, with no gesture check and
		// no update check.
		boolean needLogin = App.userid == null;
		if (needLogin) {
			startActivity(new Intent("com.dalvidex.gzb.intent.INDEX"));
		} else {
			boolean must = GestureActivity.must();
			boolean have = GestureActivity.have();
			if (have || must) {
				Intent intent = new Intent(this, GestureActivity.class);
				// If a gesture is required but none exists yet, the gesture screen opens to create
				// one rather than to unlock.
				if (!have) {
					intent.putExtra("aim", GestureActivity.AIM_VIRGIN);
				} else {
					intent.putExtra("aim", GestureActivity.AIM_UNLOCK);
				}
				startActivity(intent);
			} else {
				App.checkUpdate(this, false);
				startActivity(new Intent("com.dalvidex.gzb.intent.INDEX"));
			}
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		// Cancelling first keeps the scheduled enterHome from running a second time after the tap.
		handler.removeCallbacks(runnable);
		enterHome();
	}

}
