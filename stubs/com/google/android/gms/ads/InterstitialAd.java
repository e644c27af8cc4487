// Stand-in for the AdMob SDK (an ad service): no ad network is reached.
// A loaded interstitial shows as a toast with the word Ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.Toast;

public class InterstitialAd {
	private final Context context;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String id) {
	}

	public void loadAd(AdRequest request) {
		// Set at once from the flag, whereas AdMob loads asynchronously.
		loaded = AdRequest.fill;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) Toast.makeText(context, "Ad", Toast.LENGTH_LONG).show();
		loaded = false;
	}
}
