// Stand-in for the ad service's SDK (see README): no network and no ads. It only lets the
// screens that carry ad_view run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	/**
	 * Ignores both arguments, where the SDK's initialize sets up its service.
	 */
	public static void initialize(Context context, String appId) {
		// the stand-in has no service to set up
	}
}
