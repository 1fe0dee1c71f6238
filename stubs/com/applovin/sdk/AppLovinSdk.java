/* Stand-in for the ad service's SDK: no ads are fetched here; the main layout's applovin_ad view marks the banner's place. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

	public static void initializeSdk(Context context) {
	}
}
