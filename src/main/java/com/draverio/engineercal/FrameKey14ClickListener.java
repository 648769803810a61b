package com.draverio.engineercal;

import android.view.View;

/**
 * Enters 14; pressKey's result replaces the stored equation before redrawing.
 */
class FrameKey14ClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameKey14ClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.display.cursor = activity.display.cursor.pressKey(14);
		activity.refreshDisplay();
	}
}
