// Stand-in for the AdMob SDK (an ad service): no ad network is reached.
package com.google.android.gms.ads;

public class AdRequest {
	public static final int GENDER_MALE = 1;
	/** Set by tests alone: loads then fill instead of reporting no fill. */
	public static boolean fill = false;

	public static class Builder {
		/**
		 * Unlike AdMob's builder, this one discards keywords and gender.
		 */
		public Builder addKeyword(String keyword) {
			return this;
		}

		public Builder setGender(int gender) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
