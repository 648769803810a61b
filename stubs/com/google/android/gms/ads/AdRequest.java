// Stand-in for the ad service's request: it shows nothing and fetches nothing.
// Only what FrameActivity calls: new AdRequest.Builder().build().
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		/**
		 * Always an empty request here; the library's Builder can also carry request options
		 * before build.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
