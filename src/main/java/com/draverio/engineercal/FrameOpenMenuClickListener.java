/*
 * Opens the activity's options menu on a tap; nothing in the equation changes.
 */
package com.draverio.engineercal;

import android.view.View;

class FrameOpenMenuClickListener implements View.OnClickListener {
	final FrameActivity activity;

	FrameOpenMenuClickListener(FrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openOptionsMenu();		
	}	
}
