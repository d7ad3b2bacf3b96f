/*
 * Drives the WebView's WebViewClient and WebChromeClient, and the fragment's menu and back
 * handling, directly on an activity launched fresh before each test. Dialogs are answered by
 * clicking their buttons and then running the main looper. A Robolectric shadow records whether
 * remote debugging was switched on.
 */
package com.torvelix.virtualsports.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The WebView's own clients, driven as the page would, on the launched activity. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

	private SettingsActivity activity;
	private WebView webView;
	private WebViewClient client;
	private String baseUrl;
	private String accountUrl;

	/**
	 * Runs before every test, so each test gets a new activity and a new client.
	 */
	@Before
	public void launch() throws Exception {
		activity = Phone.launch().get();
		webView = Phone.webView(activity);
		client = shadowOf(webView).getWebViewClient();
		baseUrl = activity.getString(R.string.base_url);
		accountUrl = baseUrl + "/c/my_account/";
	}

	@Test
	public void logoutLinkRemovesTheStoredToken() {
		SharedPreferences settings = activity.getSharedPreferences(VirtualsportsApplication.PREFS_NAME, 0);
		settings.edit().putString("access_token", "tok").commit();

		// The logout link alone must clear the stored token.
		client.shouldOverrideUrlLoading(webView, baseUrl + "/c/logout/?logout=true");

		assertNull(settings.getString("access_token", null));
	}

	@Test
	public void loggedInLinksNotifyAndAreNotRecorded() {
		final List<Object> posts = new ArrayList<Object>();
		Observer observer = (observable, data) -> posts.add(data);
		((VirtualsportsApplication) activity.getApplication()).getNotificationCentre().addObserver("loggedin", observer);

		client.shouldOverrideUrlLoading(webView, baseUrl + "/c/home/?loggedin=true");
		// Both forms, loggedin=true and login=1, must post "loggedin". The false from
		// onBackButtonPressed shows that neither link left a page to go back to.
		client.shouldOverrideUrlLoading(webView, baseUrl + "/c/home/?login=1");

		assertEquals(2, posts.size());
		assertFalse(Phone.fragment(activity).onBackButtonPressed(null));
	}

	@Test
	public void progressBarShowsWhilePageLoads() {
		View bar = activity.findViewById(R.id.activity_bar);
		assertEquals(View.INVISIBLE, bar.getVisibility());

		client.onPageStarted(webView, accountUrl, null);
		assertEquals(View.VISIBLE, bar.getVisibility());

		client.onPageFinished(webView, accountUrl);
		assertEquals(View.INVISIBLE, bar.getVisibility());
	}

	@Test
	public void loadErrorBlanksThePageAndOffersARetry() {
		client.onPageStarted(webView, accountUrl, null);
		// After an error the page is blanked and the bar hidden, even though the load had started.
		// In the dialog the negative button retries the failed URL and the positive button only
		// dismisses.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no network", accountUrl);

		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.activity_bar).getVisibility());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Unable to load", shadowOf(dialog).getTitle());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(accountUrl, shadowOf(webView).getLastLoadedUrl());

		// A second error opens a new dialog; dismissing it leaves about:blank loaded.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no network", accountUrl);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void httpAuthCredentialsGoOnlyToTheSite() {
		RecordingAuthHandler site = new RecordingAuthHandler();
		// Credentials from the resources go only to localhost, the site's host here. Any other
		// host gets a cancel, recorded as "cancel".
		client.onReceivedHttpAuthRequest(webView, site, "localhost", "realm");
		assertEquals("proceed " + activity.getString(R.string.http_auth_user) + " "
				+ activity.getString(R.string.http_auth_pass), String.join(",", site.calls));

		RecordingAuthHandler other = new RecordingAuthHandler();
		client.onReceivedHttpAuthRequest(webView, other, "elsewhere.example", "realm");
		assertEquals("cancel", String.join(",", other.calls));
	}

	@Test
	public void javaScriptConfirmAsksTheUser() {
		final List<Boolean> results = new ArrayList<Boolean>();
		// The receiver records only confirmations. Cancelling doesn't call it, so results holds
		// just true, and the shadow reports the cancel.
		JsResult confirmed = new JsResult(result -> results.add(result.getResult()));
		JsResult cancelled = new JsResult(result -> results.add(result.getResult()));

		answerConfirm(confirmed, DialogInterface.BUTTON_POSITIVE);
		answerConfirm(cancelled, DialogInterface.BUTTON_NEGATIVE);

		assertEquals(List.of(true), results);
		assertTrue(shadowOf(cancelled).wasCancelled());
	}

	private void answerConfirm(JsResult result, int button) {
		// Returning true means the app shows its own dialog instead of the WebView's default.
		assertTrue(shadowOf(webView).getWebChromeClient().onJsConfirm(webView, accountUrl, "Place bet?", result));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle());
		assertEquals("Place bet?", shadowOf(dialog).getMessage());
		click(dialog, button);
	}

	@Test
	public void reloadMenuItemReloadsTheCurrentUrl() {
		WebFragment fragment = Phone.fragment(activity);
		RoboMenu menu = new RoboMenu(activity);
		fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
		assertNotNull(menu.findItem(R.id.action_reload));

		// Reload uses the fragment's own current URL, not the WebView's last load, so about:blank
		// is replaced by the account page.
		webView.loadUrl("about:blank");
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_reload));
		assertEquals(accountUrl, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	@Config(shadows = DebuggingSwitch.class)
	public void remoteDebuggingIsOnlyForDebuggableBuilds() throws Exception {
		// The launch in launch() had no debuggable flag, so debugging stayed off.
		assertFalse(DebuggingSwitch.enabled);

		// The flag is set on the ApplicationInfo that the next launch reads.
		activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		Phone.launch();
		assertTrue(DebuggingSwitch.enabled);
	}

	@Implements(WebView.class)
	public static class DebuggingSwitch extends ShadowWebView {
		/**
		 * Static, because the shadowed method is static on WebView.
		 */
		static boolean enabled;

		@Implementation
		public static void setWebContentsDebuggingEnabled(boolean on) {
			enabled = on;
		}
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the click posted to the main looper, such as the dismissal, before
		// the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Records each proceed or cancel as a string, in order, so a test can compare the whole
	 * sequence at once.
	 */
	private static class RecordingAuthHandler extends HttpAuthHandler {
		final List<String> calls = new ArrayList<String>();

		@Override
		public void proceed(String username, String password) {
			calls.add("proceed " + username + " " + password);
		}

		@Override
		public void cancel() {
			calls.add("cancel");
		}
	}
}
