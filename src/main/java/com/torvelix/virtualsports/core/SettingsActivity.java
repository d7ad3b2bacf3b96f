package com.torvelix.virtualsports.core;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class SettingsActivity extends ActionBarActivity {

	private final static String WEB_FRAGMENT_TAG = "kWebFragmentTag";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		// Only on first creation; after a configuration change the fragment manager restores the
		// existing WebFragment under the same tag, so adding again would stack a second one.
		if (savedInstanceState == null) {
			WebFragment webFragment = new WebFragment();
			// The URL must be set before the transaction commits, because the fragment loads
			// mCurrentURL in onCreateView and falls back to the base URL when it is null.
			String url = getResources().getString(R.string.base_url) + "/c/my_account/";
			// Set the url before committing it
			webFragment.setURL(url);
			
			getSupportFragmentManager().beginTransaction()
			.add(R.id.container, webFragment, WEB_FRAGMENT_TAG)
			.commit();
		}
	}
}
