package com.zoho.creator.customerportal;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zoho.creator.backend.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app the way Android would. Starts the stand-in back end on the port the
 * shipped settings name, launches SplashScreen with the launcher intent, follows the screens it
 * opens, and for each prints its visible texts and saves a PNG under target/screens/. It plays no
 * user. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer();
		server.start(18080);
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity activity = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
			for (int screen = 1; activity != null && screen <= 8; screen++) {
				Intent next = settle(activity);
				show(activity, screen);
				activity = next == null ? null
						: Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
								.asSubclass(Activity.class), next).setup().get();
			}
		} finally {
			server.stop();
		}
	}

	/** Lets the screen's tasks and timers run for a while; answers the screen it starts, if any. */
	private static Intent settle(Activity activity) throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static void show(Activity activity, int screen) throws Exception {
		View root = activity.getWindow().getDecorView();
		String name = activity.getClass().getSimpleName();
		System.out.println("== Screen " + screen + ": " + name);
		printTexts(root);
		File dir = new File("target/screens");
		dir.mkdirs();
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File(dir, screen + "-" + name + ".png");
			try (OutputStream os = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			}
			System.out.println("   saved " + file);
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
