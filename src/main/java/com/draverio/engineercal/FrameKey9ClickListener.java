package com.draverio.engineercal;

import android.view.View;

/**
 * Enters 9; pressKey's result replaces the stored equation before redrawing.
 */
class FrameKey9ClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameKey9ClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.display.cursor = activity.display.cursor.pressKey(9);
		activity.refreshDisplay();
	}
}
