package com.draverio.engineercal;

import android.view.View;

/**
 * Enters 55; pressKey's result replaces the stored equation before redrawing.
 */
class FrameKey55ClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameKey55ClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.display.cursor = activity.display.cursor.pressKey(55);
		activity.refreshDisplay();
	}
}
