package com.torvelix.virtualsports.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.ParameterMap;
import com.turbomanage.httpclient.android.AndroidHttpClient;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Hosts the app's WebView; tracks navigation for back handling, stores the OAuth access token, and
 * sends URLs matching configured patterns to an external browser.
 */
public class WebFragment extends Fragment implements Observer {
	
	private final static String LOG_TAG = "VIRTUALSPORTS";
	
	/**
	 * Filename 
	 */
	private final String EXTERNAL_URL_FILENAME = "external_pattern_strings.dat";
	
	private static String sBaseURL;
	
	private static String sUserAgent;
	
	/**
	 * Instance of the web view
	 */
	private WebView mWebView;
	
	/**
	 * Current url
	 */
	private String mCurrentURL;
	
	/**
	 * Previous url
	 */
	private String mPreviousURL;
	
	private ArrayList<String> mWebHistory;
	
	private int mRequestCount;
	
	/**
	 * This list will be used to determine if a URL should be opened in an external browser
	 */
	private HashSet<Pattern> mExternalUrlPatterns;
	
	private AndroidHttpClient mHttpClient;

	public WebFragment() {
		
	}
	
	/**
	 * Must be called before the fragment's view is created to take effect on the first load.
	 */
	public void setURL(String urlString) {
		mCurrentURL = urlString;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Explicitly specify that this fragment doesn't have a menu
		setHasOptionsMenu(false);
		
		// Reset the request count to 0 on creation
		mRequestCount = 0;

		// Remote WebView debugging exists only from API 19 onward; calling it on older versions
		// would fail. It is turned on only in debuggable builds.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		{
			WebView.setWebContentsDebuggingEnabled(true);
		}
		
		// Static fields are overwritten by every instance's onCreate, so all instances share the
		// last values read.
		sBaseURL = getResources().getString(R.string.base_url);
		sUserAgent = getResources().getString(R.string.user_agent);
		
		// Create the Web History
		mWebHistory = new ArrayList<String>();
		
		// Create the http client for the any async http requests
		mHttpClient = new AndroidHttpClient();
		
		//  10 times, timeout 4 minutes
		mHttpClient.setMaxRetries(10);
		// Timeout is in milliseconds: 240000 ms is 4 minutes.
		mHttpClient.setConnectionTimeout(240000);
		
		final NotificationCentre notificationCentre = ((VirtualsportsApplication)getActivity().getApplicationContext()).getNotificationCentre();
		notificationCentre.addObserver("logout", this);
		
		// Local patterns load first so matching works at once; the remote refresh then replaces
		// them when its response arrives.
		loadExternalUrls();
		remoteUpdateExternalUrlList();
	}
	
	/**
	 * Rebuilds the whole pattern set, so patterns that disappear from the source are dropped; an
	 * invalid regex string makes Pattern.compile throw, so a fetched list is compiled before it is
	 * saved.
	 */
	private void loadExternalUrls() {
		Set<String> patterns = getPatternStrings();
		
		mExternalUrlPatterns = new HashSet<Pattern>();
		
		// Add the strings as compiled regex patterns
		for(String pattern : patterns) {
			mExternalUrlPatterns.add(Pattern.compile(pattern));
		}
	}
	
	/**
	 * Fetches the pattern list asynchronously; on success it persists the list and reloads the
	 * compiled patterns, on failure or an invalid regex the earlier patterns stay in use.
	 */
	private void remoteUpdateExternalUrlList() {
		ParameterMap params = mHttpClient.newParams();
		
		mHttpClient.get(sBaseURL + "/global_2015/xml/android/external_urls.xml", params, new AsyncCallback() {
				
				@Override 
				public void onComplete(HttpResponse httpResponse) {
					Log.v(LOG_TAG, "remoteUpdateExternalUrlList: RESPONSE");
					
					try {
						XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
						factory.setNamespaceAware(true);
						
						XmlPullParser xpp = factory.newPullParser();
						xpp.setInput(new StringReader(httpResponse.getBodyAsString()));
						
						String tagName;
						boolean isItemTag = false;
						Set<String> patternSet = new HashSet<String>();
						
						// Loop until we reach END_DOCUMENT
						for(int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; )
						{							
							switch(eventType)
							{
								case XmlPullParser.START_DOCUMENT:
								{
									break;
								}
								case XmlPullParser.START_TAG:
									// The flag is set for every start tag, so text is collected
									// only when the most recent start tag is an item.
									isItemTag = xpp.getName().equals("item");
									break;
								case XmlPullParser.END_TAG:
								{
									// Check item Start tag
									tagName = xpp.getName();
									if (tagName.equals("item") && isItemTag) {
										isItemTag = false;
									}
									
									break;
								}
								case XmlPullParser.TEXT:
								{
									if(isItemTag) {
										// Item texts go into a set, so duplicate entries collapse
										// into one pattern.
										patternSet.add(xpp.getText());
									}
									
									break;
								}
								case XmlPullParser.CDSECT:
								{
									break;
								}
								case XmlPullParser.ENTITY_REF:
								{
									break;
								}
								default:
									break;
							}
							
							try {
								// An IOException here leaves eventType unchanged, so the same
								// event is processed again on the next pass.
								eventType = xpp.next();
							} catch (IOException e) {
								e.printStackTrace();
							}
	
						}
						
						// Compile every string first, so a list with an invalid regex is not saved
						for(String pattern : patternSet) {
							Pattern.compile(pattern);
						}
						
						// Save the Pattern Strings
						writeObjectToFile(patternSet, EXTERNAL_URL_FILENAME);
						
						// Load the URLs
						loadExternalUrls();
						
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (PatternSyntaxException e) {
						e.printStackTrace();
					}
					
				}
		
				
				@Override 
				public void onError(Exception e) {
					super.onError(e);
				}
		});
	}
	
	/**
	 * Prefers the persisted list; when the file is missing or unreadable it seeds from the bundled
	 * resource array and saves that copy.
	 */
	private Set<String> getPatternStrings() {
		Set<String> patternSet = (Set<String>) readObjectFromFile(EXTERNAL_URL_FILENAME);
		
		if(patternSet == null) {
			String[] patterns = getResources().getStringArray(R.array.external_url_patterns);
			patternSet = new HashSet<String>(Arrays.asList(patterns));
			writeObjectToFile(patternSet, EXTERNAL_URL_FILENAME);
		}
		
		return patternSet;
	}

	/**
	 * Returns false instead of throwing on any failure; the file is private to the app and
	 * overwritten on each write.
	 */
	private boolean writeObjectToFile(Object object, String file) {
		Log.v(LOG_TAG, "writeObjectToFile");
		
		boolean saved = false;
		
		try {
			Context context = getActivity();
			
			FileOutputStream fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(object);
				oos.close();
			} finally {
				fos.close();
			}
			
			saved = true;
			
			Log.v(LOG_TAG, "writeObjectToFile: Saved file");
		} catch (Exception e) {
			Log.v(LOG_TAG, "writeObjectToFile: Error");
			e.printStackTrace();
		}
		
		return saved;
		
	}

	/**
	 * Returns null on any failure, including a missing file or a stored object of an unknown
	 * class, which callers treat as no saved data.
	 */
	private Object readObjectFromFile(String file) {
		Log.v(LOG_TAG, "readObjectFromFile");
		
		Object object = null;
		
		try {
			Context context = getActivity();
			FileInputStream fis = context.openFileInput(file);
			try {
				ObjectInputStream ois = new ObjectInputStream(fis);
				object = ois.readObject();
				ois.close();
			} finally {
				fis.close();
			}
			
			Log.v(LOG_TAG, "readObjectFromFile: RETURNING OBJECT");
			
		} catch (Exception e) {
			Log.v(LOG_TAG, "readObjectFromFile: ERROR");
			e.printStackTrace();
			object = null;
		}
		
		return object;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_web, container, false);
		
		// Retrieving the object and setting it
		mWebView = rootView.findViewById(R.id.webview);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUserAgentString(sUserAgent);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		mWebView.setWebViewClient(new WebViewClient() {
			
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            	// Hosts are compared exactly; a URL without a host gives a null host and counts as
            	// not local.
            	boolean localHost = false;
            	Uri requestUri = Uri.parse(url);
            	Uri baseUri = Uri.parse(sBaseURL);
            	try {
            		localHost = requestUri.getHost().equals(baseUri.getHost());
            	} catch (NullPointerException npe) {
            		
            	}
            	
            	// Only handle URLs on the same host as the baseURL (local in our case)
            	if (localHost) {

            		Log.v(LOG_TAG, "Is a local URL: " + url);

            		/**
            		 * Check for the auth_code token
            		 */
            		String auth_code = requestUri.getQueryParameter("auth_code");
            		if (auth_code != null) {
            			Log.v(LOG_TAG, "Exchange auth code for access token...");
            			// The token exchange runs asynchronously; loading continues without
            			// waiting for it.
            			requestAccessToken(auth_code);
            		}
            		
            		/**
            		 * Check for a logout flag
            		 */
            		String logout = requestUri.getQueryParameter("logout");
            		// Logout only removes the stored token; headers already sent on the current
            		// load are not changed.
            		if (requestUri.getQuery() != null && "true".equals(logout)) {
						Log.v(LOG_TAG, "Do the client side logout");
						// If we got a 'logout' parameter in the url,
						// clear the access token
	            		SharedPreferences settings = getActivity().getSharedPreferences(VirtualsportsApplication.PREFS_NAME, Context.MODE_PRIVATE);
	            		SharedPreferences.Editor editor = settings.edit();
	            		editor.remove("access_token");
	            		editor.commit();
					}
            		
            		/**
            		 * Check for a logged in response
            		 */
            		String loggedIn = requestUri.getQueryParameter("loggedin");
            		String login = requestUri.getQueryParameter("login");
            		
            		// Login callback URLs are not recorded in history, so back navigation skips
            		// them.
            		if (requestUri.getQuery() != null && ("true".equals(loggedIn) || "1".equals(login))) {
            				Log.v(LOG_TAG, "LOGGED IN...");
            				
            				if (getActivity().getApplicationContext() != null) {
            					((VirtualsportsApplication)getActivity().getApplicationContext()).getNotificationCentre()
            					.postNotification("loggedin", this);
            				}
            		} else {
            			// Keep track of the URLs (excluding loggedin and login responses)
                		mPreviousURL = mCurrentURL;
                		// Each local navigation pushes the URL being left; onBackButtonPressed
                		// pops from the end of this list.
                		mWebHistory.add(mPreviousURL);
                		mCurrentURL = url;
            		}
            	}
            	
                // Returns the default result, so the WebView still loads the URL itself, local or
                // not.
                return super.shouldOverrideUrlLoading(view, url);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                
                try {
                    // Show the progress bar
                    ProgressBar progressBar = getView().findViewById(R.id.activity_bar);
                    progressBar.setVisibility(View.VISIBLE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            
            // This form of the callback covers main-frame network failures; the page is replaced
            // with a blank one before the retry dialog appears.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	Log.v(LOG_TAG, "onReceivedError: " + description);
            	
                super.onReceivedError(view, errorCode, description, failingUrl);
                
                try {
	                // Hide the progress bar on any error 
	                ProgressBar progressBar = getView().findViewById(R.id.activity_bar);
	                progressBar.setVisibility(View.INVISIBLE);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                
                // Show an alert dialog with an option to retry
                view.loadUrl("about:blank");
                showAlertDialog("Unable to load", "Please check your network or Internet connection and try again.");
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
            	Log.v(LOG_TAG, "onPageFinished: " + url);
            	
                // Hide progress bar
            	View theView = getView();
            	if (theView != null) {
            		ProgressBar progressBar = getView().findViewById(R.id.activity_bar);
            		if(progressBar != null) {
                		progressBar.setVisibility(View.INVISIBLE);
	            	}
            	}
            	
            	CookieSyncManager syncManager = CookieSyncManager.getInstance();
            	if (syncManager != null) {
            		syncManager.sync();
            	}
                
            }
            
            /* (non-Javadoc)
             * @see android.webkit.WebViewClient#onReceivedHttpAuthRequest(android.webkit.WebView, android.webkit.HttpAuthHandler, java.lang.String, java.lang.String)
             */
            public void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm) {
            	Log.v(LOG_TAG, "onReceivedHttpAuthRequest");

                String baseHost = Uri.parse(sBaseURL).getHost();
                // Credentials are given only to the host of the base URL; for other hosts the
                // default handling from super applies.
                if (baseHost == null || host == null || !baseHost.equalsIgnoreCase(host)) {
                	super.onReceivedHttpAuthRequest(view, handler, host, realm);
                	return;
                }
                String username = getResources().getString(R.string.http_auth_user);
                String password = getResources().getString(R.string.http_auth_pass);
                
                handler.proceed(username,  password);
            }
            
            @Override
            public void onLoadResource (WebView view, String url) {
            	super.onLoadResource(view, url);
            	
            	// The counter is only logged; it is reset to 0 in onCreate and not read anywhere
            	// else.
            	mRequestCount = mRequestCount + 1;
            	Log.v(LOG_TAG, "onLoadResource: " + url + " " + mRequestCount);
            	
            	// Every resource load is checked, not just navigations, so a matching subresource
            	// also stops the page and opens the browser.
            	if (shouldOpenUrlInExternalBrowser(url)) {
            		view.stopLoading();
            		openUrlInExternalBrowser(url);
            	}
            }
            
        });
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
			{
			    // Returning true means the page waits until confirm or cancel is called on result
			    // from one of the buttons.
			    final Resources res = getResources();
				new AlertDialog.Builder(getActivity())
			        .setTitle(res.getString(R.string.app_name))
			        .setMessage(message)
			        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			        {
			            @Override
			            public void onClick(DialogInterface dialog, int which)
			            {
			                result.confirm();
			            }
			        })
			        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			        {
			            @Override
			            public void onClick(DialogInterface dialog, int which)
			            {
			                result.cancel();
			            }
			        })
			        .create()
			        .show();
			    return true;
			}
		});
		
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", getResources().getString(R.string.user_agent));	
		
		/**
		 * Get the access token and add it as an Authorization header for the request
		 */
		SharedPreferences settings = getActivity().getSharedPreferences(VirtualsportsApplication.PREFS_NAME, Context.MODE_PRIVATE);
		String accessToken = settings.getString("access_token", null);
		if (accessToken != null) {			
			// The bearer token goes only with this first load; later navigations inside the
			// WebView do not carry the header.
			headers.put("Authorization", "Bearer " + accessToken);
			Log.v(LOG_TAG, "Settings Authorization header");
		}
		
		// With no URL set through setURL, the fragment opens the base URL.
		if (mCurrentURL == null) {
			mCurrentURL = sBaseURL;
		}
		
		// Loading URL OBJECT
		mWebView.loadUrl(mCurrentURL, headers);
		
		return rootView;
	}
	
	/**
	 * Exchanges the one-time auth code for an access token, stores it in shared preferences, and
	 * posts an access_token notification.
	 */
	public void requestAccessToken(String auth_code) {
		Log.v(LOG_TAG, "requestAccessToken");

		final String tokenUrl = getResources().getString(R.string.oauth_token_uri);
		ParameterMap params = mHttpClient.newParams()
				.add("grant_type", "authorization_code")
				.add("code", auth_code)
				.add("redirect_uri", getResources().getString(R.string.oauth_redirect_uri))
				.add("client_id", getResources().getString(R.string.oauth_client_id)) 
				.add("client_secret", getResources().getString(R.string.oauth_client_secret));
		
		// addHeader applies to the shared client, so the User-Agent is also sent with later
		// requests from it.
		mHttpClient.addHeader("User-Agent", sUserAgent);
		
		mHttpClient.post(tokenUrl, params, new AsyncCallback() {
							
							@Override
							public void onComplete(HttpResponse httpResponse) {
					            
					            String json_string = httpResponse.getBodyAsString();
					            Gson gson = new Gson();
					            AccessTokenResponse accessTokenResponse;
					            
					            try {
					            	// On a parse failure or an empty body the existing stored token
					            	// stays unchanged and no notification is posted.
					            	accessTokenResponse = gson.fromJson(json_string, AccessTokenResponse.class);
					            } catch(Exception exception) {
					            	// Catch a general Exception.
					            	// Just in case the JSON parsing fails
					            	return;
					            }
					            
					            // An empty body parses to null without throwing
					            if (accessTokenResponse == null) {
					            	return;
					            }
					            
					            SharedPreferences settings = getActivity().getSharedPreferences(VirtualsportsApplication.PREFS_NAME, Context.MODE_PRIVATE);
					    		SharedPreferences.Editor editor = settings.edit();
					    		editor.putString("access_token", accessTokenResponse.access_token);
					    		
					    		Log.v(LOG_TAG, "Settings Access Token");
					    		
					    		editor.commit();
					    		
					    		((VirtualsportsApplication)getActivity().getApplicationContext()).getNotificationCentre()
					    			.postNotification("access_token", this);					    		
							}
						
						
							@Override
							public void onError(Exception e) {
								e.printStackTrace();
							}
				
						});
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The notification centre lives as long as the app, so it must not keep this fragment.
		((VirtualsportsApplication)getActivity().getApplicationContext()).getNotificationCentre().removeObserver("logout", this);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.web, menu);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    
		if (id == R.id.action_reload) {
			reloadCurrentURL();
		}
	    
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns true when a history entry was consumed, so the caller can skip the default back
	 * action; with empty history it returns false.
	 */
	public boolean onBackButtonPressed(KeyEvent keyEvent) {
		boolean histPop = false;
		if (mWebHistory.size() > 0) {
			// loadUrl does not go through shouldOverrideUrlLoading, so the current URL is set here.
			String url = mWebHistory.remove(mWebHistory.size()-1);
			mCurrentURL = url;
			mWebView.loadUrl(url);
			histPop = true;
		} 
		
		return histPop;
	}
	
	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable observable, Object data) {
		Log.v(LOG_TAG, "WebFragment update");
	}
	
	/**
	 * Cancelable is false, so the user must pick OK or Try again; Try again reloads mCurrentURL.
	 */
	private void showAlertDialog(String title, String message) {
		// Show an alert dialog with an option to retry
		new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int which) {
				// Do nothing
			}
		})
		.setNegativeButton("Try again", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				Log.v(LOG_TAG, "REFRESHING...");
				// Reload the current url
				reloadCurrentURL();
			}
		}).create().show();
	}
	
	private void reloadCurrentURL() {
		if (mCurrentURL != null) {
			mWebView.loadUrl(mCurrentURL);
		}
	}
	
	/**
	 * Checks if the URL matches any of the external patterns in the internal HashSet<Pattern>
	 */
	protected boolean shouldOpenUrlInExternalBrowser(String url) {
		boolean shouldOpenUrlInExternalBrowser = false;
		
		// Check it matches any of the external patterns in the internal HashSet<Pattern>
		for(Pattern pattern : mExternalUrlPatterns) {
			
			Matcher matcher = pattern.matcher(url);
			// find matches anywhere in the URL, so a pattern needs anchors to match the whole URL.
			if(matcher.find()) {
				// Match found...
				shouldOpenUrlInExternalBrowser = true;
				Log.v(LOG_TAG, "shouldOpenUrlInExternalBrowser: " + url);
				break;
			}
			
		}
		
		return shouldOpenUrlInExternalBrowser;
	}
	
	/**
	 * Implicitly open the URL in an external browser(the app is responsible of selecting)
	 */
	protected void openUrlInExternalBrowser(String url) {
		Uri uri = Uri.parse(url);
		// No browser check is made before starting the intent; the system chooses which app
		// handles it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(uri);
		startActivity(browserIntent);
	}
	
}
