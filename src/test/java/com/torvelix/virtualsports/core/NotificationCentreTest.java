/*
 * Checks that a post reaches every observer added under its name and no observer of another name.
 */
package com.torvelix.virtualsports.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.Test;

public class NotificationCentreTest {

	@Test
	public void postReachesOnlyTheObserversOfItsName() {
		NotificationCentre centre = new NotificationCentre();
		final List<String> received = new ArrayList<String>();
		Observer first = (observable, data) -> received.add("first " + data);
		Observer second = (observable, data) -> received.add("second " + data);
		Observer other = (observable, data) -> received.add("other " + data);
		centre.addObserver("loggedin", first);
		centre.addObserver("loggedin", second);
		centre.addObserver("logout", other);

		centre.postNotification("loggedin", "a");
		centre.postNotification("loggedin", "b");
		// No one observes this name, so the post is dropped and no one receives "c".
		centre.postNotification("nobody", "c");

		// Natural-order sorting makes the check independent of the order in which Observable calls
		// its observers.
		received.sort(null);
		assertEquals(List.of("first a", "first b", "second a", "second b"), received);
	}
}
