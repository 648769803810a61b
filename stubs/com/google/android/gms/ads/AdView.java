// Stand-in for the ad service's banner view: it shows nothing and fetches nothing.
// It only lets the layout inflate it and FrameActivity call loadAd; it takes no space.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Starts GONE, unlike the library's AdView, which stays visible; loadAd ignores its
		// request instead of loading a banner.
		setVisibility(GONE);
	}

	public void loadAd(AdRequest request) {
	}
}
