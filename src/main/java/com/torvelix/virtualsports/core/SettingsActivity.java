package com.torvelix.virtualsports.core;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;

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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the web history first; with none left the activity's own back runs.
		WebFragment webFragment = (WebFragment) getSupportFragmentManager().findFragmentByTag(WEB_FRAGMENT_TAG);
		if (keyCode == KeyEvent.KEYCODE_BACK && webFragment != null && webFragment.onBackButtonPressed(event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
