package com.draverio.engineercal;

import android.view.View;

/**
 * Enters 57; pressKey's result replaces the stored equation before redrawing.
 */
class FrameKey57ClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameKey57ClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.display.cursor = activity.display.cursor.pressKey(57);
		activity.refreshDisplay();
	}
}
