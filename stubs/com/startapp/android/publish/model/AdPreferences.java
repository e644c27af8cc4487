// Stand-in for the StartApp SDK (an ad service): no ad network is reached.
package com.startapp.android.publish.model;

public class AdPreferences {
	public AdPreferences setKeywords(String keywords) {
		return this;
	}
}
