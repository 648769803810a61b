/*
 * On a tap, enters 12, then 51, then moves the cursor by 2. Each call is made on the renderer the
 * previous one returned, and the display is redrawn once at the end.
 */
package com.draverio.engineercal;

import android.view.View;

class FrameKey12EnterClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameKey12EnterClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.display.cursor = activity.display.cursor.pressKey(12);
		activity.display.cursor = activity.display.cursor.pressKey(51);
		activity.display.cursor = activity.display.cursor.moveCursor(2);
		activity.refreshDisplay();
	}
}
