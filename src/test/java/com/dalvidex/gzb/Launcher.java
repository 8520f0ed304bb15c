/*
 * Starts the app from its launcher intent and prints the texts of the first screen. It then lets
 * two seconds of main-looper time pass so that screen starts the next one, and opens that one with
 * follow. Once a "%" appears, it prints that screen too and saves a PNG of it.
 */
package com.dalvidex.gzb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the launcher screen as a device would, lets the welcome delay pass, prints the
 * screen that shows and saves it as target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestCase {

	@Test
	public void start() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is loaded by the name in the launch intent's component.
		Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("showing: " + activity.getClass().getSimpleName() + "\n" + texts(activity.getWindow().getDecorView()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		activity = follow(activity);
		final Activity shown = activity;
		// A "%" only shows once rates from the server have been filled in.
		waitFor(() -> texts(shown.getWindow().getDecorView()).contains("%"));
		View root = activity.getWindow().getDecorView();
		System.out.println("showing: " + activity.getClass().getSimpleName() + "\n" + texts(root));
		// Native graphics mode makes the draw produce real pixels; the size comes from the
		// laid-out decor view.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screenshot.png");
	}
}
