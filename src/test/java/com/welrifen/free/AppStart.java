/*
 * Starts the app the way a launcher would, then prints what its first screen shows and saves a
 * picture of it. The package manager's launch intent names the class to load, and Robolectric
 * builds that activity from the intent. The time, date, battery and next-alarm texts are read from
 * the screen's views. The window's decor view is then drawn into a bitmap and written out as a
 * PNG.
 */
package com.welrifen.free;

import static com.welrifen.free.Host.text;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The host's part of starting the app: not a test. Run with
 * mvn test -Dtest=AppStart
 * It starts the launcher activity the manifest names, prints what the clock
 * screen shows and saves a picture of it as target/clock-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Must run before the activity is built, so the sticky battery broadcast (80 of 100) and
		// the media info already exist when the screen first reads them.
		Host.device();
		// The manifest must name a launcher activity for this package; if it names none, launch is
		// null and the next step throws.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class name is loaded by reflection and narrowed to Activity; setup() takes it
		// through create, start and resume, so its views are laid out and have text.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println("Started " + activity.getClass().getSimpleName());
		System.out.println("Time:       " + text(activity, R.id.timeTextLeft) + ":" + text(activity, R.id.timeTextRight)
				+ " " + text(activity, R.id.ampmText));
		System.out.println("Date:       " + text(activity, R.id.dayText) + " " + text(activity, R.id.dayNumberText)
				+ " " + text(activity, R.id.monthText));
		System.out.println("Battery:    " + text(activity, R.id.batteryValText));
		System.out.println("Next alarm: " + text(activity, R.id.nextAlarmValText));
		View root = activity.getWindow().getDecorView();
		// The size comes from the decor view's layout after setup; createBitmap throws on a zero
		// width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, which under mvn is the project
		// root, so the file lands in target/.
		try (FileOutputStream out = new FileOutputStream("target/clock-screen.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/clock-screen.png");
	}
}
