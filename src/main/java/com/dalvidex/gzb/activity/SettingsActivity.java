/*
 * Lets the user manage the gesture password and log out. The gesture switch writes its "use" flag
 * straight to GestureActivity's store, and an unset flag counts as on, the same default
 * SignupActivity reads. The gesture rows start GestureActivity with an aim and a title, logout
 * clears the user and opens the login screen, and clicks on any other view go to
 * App.onCommonClick.
 */
package com.dalvidex.gzb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.Helper;
import com.dalvidex.gzb.R;

/**
 * 设置: the gesture switch, modify or create it, remove it; rows with a tag open their screens.
 */
public class SettingsActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private CompoundButton swGesture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		Helper.blockTopper(this, getString(R.string.title_settings), true, false);
		swGesture = (CompoundButton) findViewById(R.id.sw_gesture);
		swGesture.setChecked(App.store(GestureActivity.storename).getBoolean("use", true));
		swGesture.setOnCheckedChangeListener(this);
		findViewById(R.id.vg_gesturemodify).setOnClickListener(this);
		findViewById(R.id.vg_gesture).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each resume, because a gesture may have been created or removed in
		// GestureActivity; the remove row shows only when GestureActivity.have() is true.
		findViewById(R.id.vg_gesture).setVisibility(GestureActivity.have() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Each change is committed at once, with no further check.
		App.store(GestureActivity.storename).put("use", checked).commit();
	}

	void startGesture(int aim, String title) {
		Intent intent = new Intent(this, GestureActivity.class);
		intent.putExtra("aim", aim);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.vg_gesturemodify) {
			// One row covers both cases: modify when GestureActivity.have() is true, create
			// otherwise.
			if (GestureActivity.have()) {
				startGesture(GestureActivity.AIM_MODIFY, "修改手势密码");
			} else {
				startGesture(GestureActivity.AIM_CREATE, "设置手势密码");
			}
		} else if (v.getId() == R.id.vg_gesture) {
			startGesture(GestureActivity.AIM_REMOVE, "删除手势密码");
		} else if (v.getId() == R.id.btn_logout) {
			// The user is cleared before leaving, so the login screen opens with no user set, and
			// this screen is finished.
			App.removeUser();
			App.enterLogin(this, true);
		} else {
			App.onCommonClick(this, v);
		}
	}
}
