/*
 * Stand-in for the push service's client start-up: there is no push service to register with
 * here, so taking off does nothing.
 */
package com.urbanairship;

import android.app.Application;

public class UAirship {

	public static void takeOff(Application application) {
	}
}
