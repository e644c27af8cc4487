// Stand-in for the AdMob SDK (an ad service): no ad network is reached.
// A filled banner is a placeholder with the word Ad; a click on it opens the ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	/**
	 * Unlike AdMob, nothing is fetched: one main-looper post either reports failure or fills
	 * placeholder text, depending on AdRequest.fill.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!AdRequest.fill) {
					listener.onAdFailedToLoad(3);
					return;
				}
				setText("Ad");
				setBackgroundColor(Color.YELLOW);
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onAdOpened();
					}
				});
				listener.onAdLoaded();
			}
		});
	}

	public void pause() {
	}
}
