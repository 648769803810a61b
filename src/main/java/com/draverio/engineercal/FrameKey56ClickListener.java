package com.draverio.engineercal;

import android.view.View;

/**
 * Enters 56; pressKey's result replaces the stored equation before redrawing.
 */
class FrameKey56ClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameKey56ClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.display.cursor = activity.display.cursor.pressKey(56);
		activity.refreshDisplay();
	}
}
