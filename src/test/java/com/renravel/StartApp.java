/*
 * Robolectric run that starts the servers, launches the loading screen through AppStart and
 * captures each screen the app reaches. start takes the activity that the loading screen asked to
 * open and builds it from that intent. It then gives the main looper and background work 100
 * rounds of idling and sleeping, and hands the screen to show. show prints each visible text of
 * the window and draws the window into a PNG named after the screen.
 */
package com.renravel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renravel.android.nfl2010.AppStart;
import com.renravel.android.nfl2010.LoadingScreenActivity;
import com.renravel.nfl.HomeActivity;
import com.renravel.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): launches the app from LoadingScreenActivity with the stand-in
 * servers running, follows it to Home, prints what each screen shows and writes target/screens/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServers.startAll();
		ActivityController<LoadingScreenActivity> loading = AppStart.launch();
		show("loading", loading.get());
		Intent home = shadowOf(loading.get()).getNextStartedActivity();
		assertNotNull("the loading screen opened nothing", home);
		// The class is loaded by name from the intent's component, so whichever screen the loading
		// screen chose is built, with that intent and its extras.
		Activity next = Robolectric.buildActivity(Class.forName(home.getComponent().getClassName()).asSubclass(Activity.class), home).setup().get();
		for (int i = 0; i < 100; i++) {
			AppStart.idle();
			AppStart.sleep(20);
		}
		// Only a HomeActivity is saved as home.png; any other screen is named by its local class
		// name.
		show(next instanceof HomeActivity ? "home" : next.getLocalClassName(), next);
	}

	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("=== screen " + name + " (" + activity.getClass().getName() + ")");
		print(root);
		// A window that was never laid out has width and height 0, so the bitmap falls back to 480
		// by 800.
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== screenshot " + file.getPath());
	}

	private static void print(View view) {
		// Hidden views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Line breaks become spaces so that each text prints on one line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
