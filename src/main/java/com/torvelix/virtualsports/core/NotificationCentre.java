/*
 * Each name gets its own Observable, created the first time an observer is added under that name.
 * Removing or posting under a name that has never been observed does nothing and adds no entry.
 */
package com.torvelix.virtualsports.core;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Named notifications: each name has its own Observable, so a post reaches only the observers
 * added under that name.
 */
public class NotificationCentre {

	/**
	 * Holds one Observable per name, created lazily. Entries are never removed, even after their
	 * last observer goes.
	 */
	private final HashMap<String, Notification> mNotifications = new HashMap<String, Notification>();

	public void addObserver(String name, Observer observer) {
		Notification notification = mNotifications.get(name);
		if (notification == null) {
			notification = new Notification();
			mNotifications.put(name, notification);
		}
		notification.addObserver(observer);
	}

	public void removeObserver(String name, Observer observer) {
		Notification notification = mNotifications.get(name);
		if (notification != null) {
			notification.deleteObserver(observer);
		}
	}

	public void postNotification(String name, Object data) {
		Notification notification = mNotifications.get(name);
		// A name with no entry has no observers, so the post is dropped without creating one.
		if (notification != null) {
			notification.post(data);
		}
	}

	private static class Notification extends Observable {

		void post(Object data) {
			// Observable.notifyObservers returns without calling anyone unless the changed flag is
			// set. Notifying clears the flag again, so each post must set it.
			setChanged();
			notifyObservers(data);
		}
	}

}
