package com.draverio.engineercal;

import android.view.View;

class FrameRunClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameRunClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Delegates to activity.showSaveOrSelectDialog(), with no refresh here, unlike the key listeners.
	 */
	@Override
	public void onClick(View v) {		
        activity.showSaveOrSelectDialog();
	}
}
