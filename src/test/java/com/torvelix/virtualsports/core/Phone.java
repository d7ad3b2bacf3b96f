package com.torvelix.virtualsports.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as the phone would: the launcher activity that the manifest names. */
final class Phone {

	static ActivityController<SettingsActivity> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Follows the manifest's launcher. The unchecked cast assumes that launcher is
		// SettingsActivity.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<SettingsActivity> launcher = (Class<SettingsActivity>) Class.forName(intent.getComponent().getClassName());
		// setup runs the activity through create, start, resume and visible, so its WebView has
		// already had its first load.
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	static WebView webView(SettingsActivity activity) {
		return (WebView) activity.findViewById(R.id.webview);
	}

	static WebFragment fragment(SettingsActivity activity) {
		return (WebFragment) activity.getSupportFragmentManager().findFragmentByTag("kWebFragmentTag");
	}

	/** Runs the main looper until the condition holds, for replies that come from another thread. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of 20 ms, about 10 seconds. It returns quietly if the condition never
		// holds, so callers assert afterwards.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Gives a reply that is on its way the time to arrive, then runs it. */
	static void settle() throws Exception {
		// A fixed 300 ms; a reply slower than that is not run.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
