package com.draverio.engineercal;

import android.view.View;

/**
 * Enters 39; pressKey's result replaces the stored equation before redrawing.
 */
class FrameKey39ClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameKey39ClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.display.cursor = activity.display.cursor.pressKey(39);
		activity.refreshDisplay();
	}
}
