package com.draverio.engineercal;

import android.view.View;

/**
 * Enters 24; pressKey's result replaces the stored equation before redrawing.
 */
class FrameKey24ClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameKey24ClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.display.cursor = activity.display.cursor.pressKey(24);
		activity.refreshDisplay();
	}
}
