package com.torvelix.virtualsports.core;

import android.app.Application;
import android.webkit.CookieSyncManager;

public class VirtualsportsApplication extends Application {

	/**
	 * Name of the shared preferences access token holder based value
	 */
	public static final String PREFS_NAME = "SharedPreferences";
	
	private NotificationCentre mNotificationCentreInstance;
	
	public VirtualsportsApplication() {
		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Created here rather than in the constructor so the centre exists before any activity or
		// fragment calls getNotificationCentre.
		mNotificationCentreInstance = new NotificationCentre();
		
		// WebFragment's onPageFinished syncs cookies through CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);
	}
	
	public NotificationCentre getNotificationCentre() {
		return mNotificationCentreInstance;
	}

}
