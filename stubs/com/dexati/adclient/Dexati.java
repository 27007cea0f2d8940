/*
 * Stand-in for the Dexati ad client, an outside ad service that is not rebuilt here.
 * It shows no ads and lets the app's code run; only a test's own code sets endAd.
 */
package com.dexati.adclient;

import android.content.Context;

public class Dexati {

	/** True when the ad service has an end-wall ad to show on Back; the stand-in has none. */
	public static boolean endAd = false;

	public static void initialize(Context context) {
	}
}
