/*
 * Tests two network jobs on a launched activity, served by an HttpServer on localhost:8080 that
 * records each request. The first job fetches the list of external URL patterns and saves it to a
 * serialized file; a failed fetch or an invalid list leaves the bundled patterns in place. The
 * second job exchanges a sign-in auth_code at /oauth/token, stores the access token and posts
 * "access_token". Replies arrive on other threads, so each test runs the main looper through
 * Phone.waitFor or Phone.settle before asserting.
 */
package com.torvelix.virtualsports.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The site and token endpoint are served here, on the port that base_url names. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final String baseUrl = app.getString(R.string.base_url);
	/**
	 * The tests read this file back as a Java-serialized Set<String>, so its name and format must
	 * match what the app writes.
	 */
	private final File patternFile = new File(app.getFilesDir(), "external_pattern_strings.dat");
	private final SharedPreferences settings = app.getSharedPreferences(VirtualsportsApplication.PREFS_NAME, 0);
	/**
	 * Copy-on-write lists, because the server's handler threads add entries while the test thread
	 * reads their sizes inside waitFor.
	 */
	private final List<String> tokenRequests = new CopyOnWriteArrayList<String>();
	private final List<String> siteRequests = new CopyOnWriteArrayList<String>();
	private HttpServer server;
	/**
	 * Read at each request, so a test can change it before serve. The backslashes are Java
	 * escapes: the served regexes are ^https?://partner\.example/ and \.pdf$.
	 */
	private String patternItems = "<item>^https?://partner\\.example/</item><item>\\.pdf$</item>";

	private void serve(final String tokenBody) throws Exception {
		// A backlog of 0 means the system default. Binding fails while another server still holds
		// the port, which is why stop and the second test's server.stop(0) release it.
		server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		server.createContext("/", exchange -> {
			// Every path is recorded here, the token endpoint included; any path other than
			// /oauth/token gets the pattern list.
			siteRequests.add(exchange.getRequestURI().getPath());
			byte[] body = ("<list>" + patternItems + "</list>").getBytes(StandardCharsets.UTF_8);
			if (exchange.getRequestURI().getPath().equals("/oauth/token")) {
				// Records the User-Agent, a space and the decoded form body, for example "<agent>
				// grant_type=authorization_code&code=CODE1&…". The body is read before the reply
				// is sent.
				tokenRequests.add(exchange.getRequestHeaders().getFirst("User-Agent") + " "
						+ URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
				body = tokenBody.getBytes(StandardCharsets.UTF_8);
			}
			// The length passed is the byte count of the UTF-8 body, not the string length.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		if (server != null) {
			// A delay of 0 frees port 8080 at once for the next test.
			server.stop(0);
		}
	}

	@SuppressWarnings("unchecked")
	private Set<String> savedPatterns() throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(patternFile))) {
			return (Set<String>) in.readObject();
		}
	}

	private Intent nextBrowserIntentFor(WebView webView, String url) {
		shadowOf(webView).getWebViewClient().onLoadResource(webView, url);
		// getNextStartedActivity consumes the intent it returns, so each call sees only what this
		// load started, or null.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void fetchedExternalUrlListReplacesTheBundledOne() throws Exception {
		serve("");
		WebView webView = Phone.webView(Phone.launch().get());
		final Set<String> served = new HashSet<String>(Arrays.asList("^https?://partner\\.example/", "\\.pdf$"));
		// waitFor gives up after 500 rounds without failing, so the assertion below is the one
		// that reports a list that never arrived.
		Phone.waitFor(() -> served.equals(savedPatterns()));

		assertEquals(served, savedPatterns());
		Intent intent = nextBrowserIntentFor(webView, "https://partner.example/offer");
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://partner.example/offer", intent.getDataString());
		// The Facebook URL opened a browser under the bundled list (see the next test). Once the
		// list is replaced, it no longer does.
		assertNull(nextBrowserIntentFor(webView, "https://www.facebook.com/page"));
		assertNull(nextBrowserIntentFor(webView, baseUrl + "/c/my_account/"));
	}

	@Test
	public void withTheSiteDownOrAnInvalidListTheBundledPatternsStayInUse() throws Exception {
		// No server is running yet, so this launch's fetch fails.
		WebView webView = Phone.webView(Phone.launch().get());
		Phone.settle();

		Set<String> bundled = new HashSet<String>(Arrays.asList(app.getResources().getStringArray(R.array.external_url_patterns)));
		assertEquals(bundled, savedPatterns());
		assertEquals("https://www.facebook.com/page", nextBrowserIntentFor(webView, "https://www.facebook.com/page").getDataString());

		// The second item is not a valid regex. The whole list must be rejected: the saved set
		// stays the bundled one, not just \.pdf$.
		patternItems = "<item>\\.pdf$</item><item>[unclosed</item>";
		serve("");
		// Each launch waits for one more site request than before (more than 0, then more than 1).
		// settle then lets the reply be handled before the next launch.
		for (int start = 0; start < 2; start++) {
			webView = Phone.webView(Phone.launch().get());
			final int requests = start;
			Phone.waitFor(() -> siteRequests.size() > requests);
			Phone.settle();
		}
		assertEquals(bundled, savedPatterns());
		assertEquals("https://www.facebook.com/page", nextBrowserIntentFor(webView, "https://www.facebook.com/page").getDataString());
	}

	/** Follows a sign-in link; the flag turns true when "access_token" observers are notified. */
	private boolean[] signIn(String tokenBody) throws Exception {
		serve(tokenBody);
		// Counting from the current size makes the wait below react only to this sign-in's token
		// request.
		final int requests = tokenRequests.size();
		WebView webView = Phone.webView(Phone.launch().get());
		// An array, so that the lambda can set the flag that the caller reads afterwards.
		final boolean[] notified = {false};
		Observer observer = (observable, data) -> notified[0] = true;
		((VirtualsportsApplication) app).getNotificationCentre().addObserver("access_token", observer);

		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, baseUrl + "/c/my_account/?auth_code=CODE1");
		Phone.waitFor(() -> tokenRequests.size() > requests);
		Phone.settle();
		return notified;
	}

	@Test
	public void authCodeIsExchangedForAStoredAccessToken() throws Exception {
		final boolean[] notified = signIn("{\"access_token\":\"tok-1\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
		Phone.waitFor(() -> notified[0]);

		assertTrue(notified[0]);
		assertEquals("tok-1", settings.getString("access_token", null));
		assertEquals(1, tokenRequests.size());
		String request = tokenRequests.get(0);
		assertTrue(request, request.startsWith(app.getString(R.string.user_agent) + " "));
		// Compared as sets, so the order of the form fields doesn't matter. The body is taken
		// after the first space, which ends the User-Agent.
		assertEquals(Set.of("grant_type=authorization_code", "code=CODE1",
				"redirect_uri=" + app.getString(R.string.oauth_redirect_uri),
				"client_id=" + app.getString(R.string.oauth_client_id),
				"client_secret=" + app.getString(R.string.oauth_client_secret)),
				Set.of(request.substring(request.indexOf(' ') + 1).split("&")));
		// A fresh launch must read the stored token and send it on its first load.
		WebView next = Phone.webView(Phone.launch().get());
		assertEquals("Bearer tok-1", shadowOf(next).getLastAdditionalHttpHeaders().get("Authorization"));
	}

	@Test
	public void tokenResponseThatIsNotJsonOrEmptyChangesNothing() throws Exception {
		settings.edit().putString("access_token", "old").commit();

		assertFalse(signIn("<html>Service unavailable</html>")[0]);
		// signIn starts a new server on the same port, so the previous one must be stopped first.
		server.stop(0);
		assertFalse(signIn("")[0]);
		// One request per sign-in shows that each exchange was attempted, even though neither
		// reply changed the token.
		assertEquals(2, tokenRequests.size());
		assertEquals("old", settings.getString("access_token", null));
	}
}
