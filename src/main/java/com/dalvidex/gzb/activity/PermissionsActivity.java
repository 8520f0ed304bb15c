/*
 * Checks, on each resume, the permissions passed in the intent and asks the system for any that
 * are missing. The grant callback either finishes the screen or shows the help dialog. When
 * requireCheck is false, the next resume, which follows the system prompt closing, skips the
 * check, so the help dialog is not followed by a second prompt. Returning from the settings screen
 * resumes with the flag back at true, so the check runs again and finishes as granted if the user
 * turned the permissions on there.
 */
package com.dalvidex.gzb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.dalvidex.gzb.R;
import com.dalvidex.gzb.utils.PermissionsChecker;

/**
 * Asks for the permissions it is given. All granted gives result 0; a refusal shows help, whose
 * quit gives result 1.
 */
public class PermissionsActivity extends Activity {

	public static final int PERMISSIONS_GRANTED = 0;
	public static final int PERMISSIONS_DENIED = 1;
	private static final int PERMISSION_REQUEST_CODE = 0;
	private static final String EXTRA_PERMISSIONS = "com.dalvidex.gzb.permission.extra_permission";

	private PermissionsChecker checker;
	private boolean requireCheck = true;

	/**
	 * Callers receive PERMISSIONS_GRANTED or PERMISSIONS_DENIED as the result code under their own
	 * requestCode.
	 */
	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permissions);
		checker = new PermissionsChecker(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!requireCheck) {
			// The flag is reset so that the resume after a trip to the app settings checks again.
			requireCheck = true;
			return;
		}
		String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		if (checker.lacksPermissions(permissions)) {
			ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
		} else {
			allPermissionsGranted();
		}
	}

	private void allPermissionsGranted() {
		setResult(PERMISSIONS_GRANTED);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A different request code, or any denied grant, is treated as a refusal.
		if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
			requireCheck = true;
			allPermissionsGranted();
		} else {
			requireCheck = false;
			showMissingPermissionDialog();
		}
	}

	private boolean hasAllPermissionsGranted(int[] grantResults) {
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) return false;
		}
		return true;
	}

	private void showMissingPermissionDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.help).setMessage(R.string.string_help_text)
				.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(PERMISSIONS_DENIED);
						finish();
					}
				}).setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startAppSettings();
					}
				}).setCancelable(false).show();
	}

	private void startAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The package: uri opens this app's own details page, where its permissions can be turned
		// on.
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}
}
