// Stand-in for the StartApp SDK (an ad service): no ad network is reached.
package com.startapp.android.publish;

public interface AdEventListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad);
}
