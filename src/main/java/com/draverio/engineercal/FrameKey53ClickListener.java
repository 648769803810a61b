package com.draverio.engineercal;

import android.view.View;

/**
 * Enters 53; pressKey's result replaces the stored equation before redrawing.
 */
class FrameKey53ClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameKey53ClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.display.cursor = activity.display.cursor.pressKey(53);
		activity.refreshDisplay();
	}
}
