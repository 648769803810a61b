package com.draverio.engineercal;

import android.view.View;

/**
 * Enters 52; pressKey's result replaces the stored equation before redrawing.
 */
class FrameKey52ClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameKey52ClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.display.cursor = activity.display.cursor.pressKey(52);
		activity.refreshDisplay();
	}
}
