package com.draverio.engineercal;

import android.view.View;

/**
 * Enters 30; pressKey's result replaces the stored equation before redrawing.
 */
class FrameKey30ClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameKey30ClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.display.cursor = activity.display.cursor.pressKey(30);
		activity.refreshDisplay();
	}
}
