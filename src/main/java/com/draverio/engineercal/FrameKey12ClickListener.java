package com.draverio.engineercal;

import android.view.View;

/**
 * Enters 12; pressKey's result replaces the stored equation before redrawing.
 */
class FrameKey12ClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameKey12ClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.display.cursor = activity.display.cursor.pressKey(12);
		activity.refreshDisplay();
	}
}
