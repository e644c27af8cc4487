// Stand-in for the StartApp SDK (an ad service): no ad network is reached.
// An interstitial that arrives shows as a toast with the word Ad.
package com.startapp.android.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.startapp.android.publish.model.AdPreferences;

public class StartAppAd implements Ad {
	private final Context context;
	private boolean loaded;

	public StartAppAd(Context context) {
		this.context = context;
	}

	public void loadAd() {
		loadAd(null, null);
	}

	public void loadAd(AdPreferences preferences) {
		loadAd(preferences, null);
	}

	/**
	 * Reaches no network: one main-looper post sets loaded from StartAppSDK.fill, then tells the
	 * listener if there is one.
	 */
	public void loadAd(AdPreferences preferences, final AdEventListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = StartAppSDK.fill;
				if (listener == null) return;
				if (loaded) listener.onReceiveAd(StartAppAd.this);
				else listener.onFailedToReceiveAd(StartAppAd.this);
			}
		});
	}

	public void showAd() {
		if (loaded) Toast.makeText(context, "Ad", Toast.LENGTH_LONG).show();
		loaded = false;
	}
}
