// Stand-in for the AdMob SDK (an ad service): no ad network is reached.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
