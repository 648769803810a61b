package com.draverio.engineercal;

import android.view.View;

/**
 * Enters 8; pressKey's result replaces the stored equation before redrawing.
 */
class FrameKey8ClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameKey8ClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.display.cursor = activity.display.cursor.pressKey(8);
		activity.refreshDisplay();
	}
}
