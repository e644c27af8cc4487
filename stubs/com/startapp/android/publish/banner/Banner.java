// Stand-in for the StartApp SDK (an ad service): no ad network is reached.
// A filled banner is a placeholder with the word Ad.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.startapp.android.publish.StartAppSDK;

public class Banner extends TextView {
	private BannerListener listener;

	/**
	 * Unlike StartApp's banner, it fetches nothing: one main-looper post fills placeholder text or
	 * reports failure.
	 */
	public Banner(Context context) {
		super(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!StartAppSDK.fill) {
					if (listener != null) listener.onFailedToReceiveAd(Banner.this);
					return;
				}
				setText("Ad");
				setBackgroundColor(Color.CYAN);
				if (listener != null) listener.onReceiveAd(Banner.this);
			}
		});
	}

	public void setBannerListener(BannerListener bannerListener) {
		listener = bannerListener;
	}
}
