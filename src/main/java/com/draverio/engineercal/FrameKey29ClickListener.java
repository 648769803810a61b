package com.draverio.engineercal;

import android.view.View;

/**
 * Enters 29; pressKey's result replaces the stored equation before redrawing.
 */
class FrameKey29ClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameKey29ClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.display.cursor = activity.display.cursor.pressKey(29);
		activity.refreshDisplay();
	}
}
