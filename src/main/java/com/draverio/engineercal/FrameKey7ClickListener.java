package com.draverio.engineercal;

import android.view.View;

/**
 * Enters 7; pressKey's result replaces the stored equation before redrawing.
 */
class FrameKey7ClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameKey7ClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.display.cursor = activity.display.cursor.pressKey(7);
		activity.refreshDisplay();
	}
}
