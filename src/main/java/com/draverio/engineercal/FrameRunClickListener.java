package com.draverio.engineercal;

import android.view.View;

class FrameRunClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameRunClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Delegates to activity.run(), with no refresh here, unlike the key listeners.
	 */
	@Override
	public void onClick(View v) {		
        activity.run();
	}
}
