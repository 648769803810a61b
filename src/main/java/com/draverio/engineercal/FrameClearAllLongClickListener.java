/*
 * On a long press, sends key 155 to the equation renderer, stores the renderer it returns and
 * redraws. It returns true so the press is consumed and no ordinary click follows.
 */
package com.draverio.engineercal;

import android.view.View;

class FrameClearAllLongClickListener implements View.OnLongClickListener {
	final FrameActivity activity;
	
	FrameClearAllLongClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override		
	public boolean onLongClick(View v) {
		activity.display.cursor = activity.display.cursor.pressKey(155);
		activity.refreshDisplay();
		return true;
	}
}
