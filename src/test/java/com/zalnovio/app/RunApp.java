/*
 * Launches MainActivity once in Robolectric and can apply screen qualifiers, a location fix and a
 * tap on a branch, all taken from system properties. It then prints every visible text and saves a
 * PNG of the window. Each step is followed by settle, a fixed wait that runs the main looper,
 * since nothing here checks when loading has finished.
 */
package com.zalnovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a user would, with Robolectric as the device: prints the texts on screen and
 * writes target/screenshot.png. -Dqualifiers=sw600dp runs it as a tablet, -Dtap=N taps the Nth
 * branch, -Dlocation=lat,long gives the device a location fix.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		if(System.getProperty("qualifiers") != null) {
			// Qualifiers are set before the activity is built so its resources load for that
			// screen.
			RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		if(System.getProperty("location") != null) {
			// location must be two numbers split by a comma, as 52.52,13.405; fewer than two
			// parts, or parts that are not numbers, throw.
			String[] latLong = System.getProperty("location").split(",");
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(Double.parseDouble(latLong[0]));
			location.setLongitude(Double.parseDouble(latLong[1]));
			shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
			settle();
		}
		View root = activity.getWindow().getDecorView();
		if(System.getProperty("tap") != null) {
			ListView list = find(root, ListView.class);
			// tap counts branches from 0, after the list's header views.
			shadowOf(list).performItemClick(list.getHeaderViewsCount() + Integer.parseInt(System.getProperty("tap")));
			settle();
		}
		printTexts(root);
		// The bitmap takes the decor view's laid-out size; the target folder must already exist
		// for the file to open.
		Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screenshot));
		try(FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}

	private static void settle() throws InterruptedException {
		// 30 rounds of running the main looper and sleeping 100 ms, about 3 s, whether or not the
		// network and image threads need that long.
		for(int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
	}

	private static <V extends View> V find(View view, Class<V> type) {
		// Depth-first, parent before children; returns the first view of the type, or null when
		// there is none.
		if(type.isInstance(view)) {
			return type.cast(view);
		}
		for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++) {
			V found = find(((ViewGroup)view).getChildAt(i), type);
			if(found != null) {
				return found;
			}
		}
		return null;
	}

	private static void printTexts(View view) {
		// Prints in view-tree order and skips invisible subtrees and empty texts, as
		// BranchesAppTest.collect does.
		if(view.getVisibility() != View.VISIBLE) {
			return;
		}
		if(view instanceof TextView && ((TextView)view).getText().length() > 0) {
			System.out.println(((TextView)view).getText());
		}
		for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++) {
			printTexts(((ViewGroup)view).getChildAt(i));
		}
	}
}
