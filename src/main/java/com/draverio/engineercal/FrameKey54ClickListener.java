package com.draverio.engineercal;

import android.view.View;

/**
 * Enters 54; pressKey's result replaces the stored equation before redrawing.
 */
class FrameKey54ClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameKey54ClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.display.cursor = activity.display.cursor.pressKey(54);
		activity.refreshDisplay();
	}
}
