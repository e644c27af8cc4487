// Stand-in for the StartApp SDK (an ad service): no ad network is reached.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	/** Set by tests alone: loads then fill instead of reporting no fill. */
	public static boolean fill = false;

	/**
	 * Does nothing here, unlike StartApp's init.
	 */
	public static void init(Context context, String appId, boolean returnAds) {
	}
}
