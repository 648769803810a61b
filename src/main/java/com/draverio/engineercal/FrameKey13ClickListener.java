package com.draverio.engineercal;

import android.view.View;

/**
 * Enters 13; pressKey's result replaces the stored equation before redrawing.
 */
class FrameKey13ClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameKey13ClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.display.cursor = activity.display.cursor.pressKey(13);
		activity.refreshDisplay();
	}
}
