/*
 * Tests the launched activity as a whole. On start it loads the account page with the app's
 * User-Agent, adding a Bearer header only when a token is stored. Recreating it must leave exactly
 * one web fragment in the layout and observing the notification centre. The back key steps through
 * web history before it finishes the activity.
 */
package com.torvelix.virtualsports.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Account and link URLs in these tests are built on this resource, so they follow whatever
	 * host the build points at.
	 */
	private final String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.base_url);

	@Test
	public void startLoadsTheAccountPage() throws Exception {
		SettingsActivity activity = Phone.launch().get();

		assertNotNull(((VirtualsportsApplication) activity.getApplication()).getNotificationCentre());
		WebView webView = Phone.webView(activity);
		assertEquals(baseUrl + "/c/my_account/", shadowOf(webView).getLastLoadedUrl());
		Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
		assertEquals(activity.getString(R.string.user_agent), headers.get("User-Agent"));
		// Robolectric gives each test fresh preferences, so no token is stored here.
		assertFalse(headers.containsKey("Authorization"));
	}

	@Test
	public void storedAccessTokenGoesWithTheFirstLoad() throws Exception {
		// commit() writes synchronously, so the token is there before launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences(VirtualsportsApplication.PREFS_NAME, 0)
				.edit().putString("access_token", "tok").commit();

		WebView webView = Phone.webView(Phone.launch().get());

		assertEquals("Bearer tok", shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization"));
	}

	@Test
	public void recreatingKeepsOneWebFragmentObservingTheCentre() throws Exception {
		SettingsActivity activity = Phone.launch().recreate().get();

		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.container)).getChildCount());
		((VirtualsportsApplication) activity.getApplication()).getNotificationCentre().postNotification("logout", null);
		assertEquals(1, ShadowLog.getLogsForTag("VIRTUALSPORTS").stream().filter(log -> log.msg.equals("WebFragment update")).count());
	}

	@Test
	public void backKeyWalksTheWebHistoryThenFinishes() throws Exception {
		ActivityController<SettingsActivity> controller = Phone.launch();
		SettingsActivity activity = controller.get();
		WebView webView = Phone.webView(activity);
		// One link leads off the site and one stays on it. A single back press then returns to the
		// account page, so only the on-site link became a step back.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://elsewhere.example/page");
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, baseUrl + "/page2");

		pressBack(activity);
		assertEquals(baseUrl + "/c/my_account/", shadowOf(webView).getLastLoadedUrl());
		assertFalse(activity.isFinishing());
		// Loading about:blank directly must not change what reload loads: reload still returns the
		// account page.
		webView.loadUrl("about:blank");
		Phone.fragment(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_reload));
		assertEquals(baseUrl + "/c/my_account/", shadowOf(webView).getLastLoadedUrl());

		pressBack(activity);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Both the down and the up events are sent, as a real key press delivers them.
	 */
	static void pressBack(SettingsActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
