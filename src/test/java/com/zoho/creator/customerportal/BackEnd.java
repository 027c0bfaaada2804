package com.zoho.creator.customerportal;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.zoho.creator.backend.StandInServer;
import com.zoho.creator.jframework.ZOHOCreator;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * The stand-in back end on the port the shipped settings name, started once for the test run, and
 * the waiting the tests share: AsyncTasks run on real threads while the main looper is paused.
 */
final class BackEnd {

	private static StandInServer server;

	/**
	 * Starts the back end once, and forgets the session the library holds in statics: each test
	 * starts as a new process would, with only what its stored preferences give, and the tokens
	 * signed out before work again. FileProvider forgets the folders it found, which were an
	 * earlier test's own.
	 */
	static synchronized void start() throws Exception {
		if (server == null) {
			server = new StandInServer();
			server.start(18080);
		}
		server.signInAgain();
		ZOHOCreator.login(null, false, null, null, null);
		ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
	}

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Waits for the activity to start another screen and answers its intent. */
	static Intent nextScreen(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
