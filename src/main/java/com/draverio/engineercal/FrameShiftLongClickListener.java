/*
 * Long-press twin of FrameShiftClickListener: it sends the same conditional 34, then 43 in place
 * of 5, redraws, and returns true to consume the press.
 */
package com.draverio.engineercal;

import android.view.View;

class FrameShiftLongClickListener implements View.OnLongClickListener {
	final FrameActivity activity;
	
	FrameShiftLongClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onLongClick(View v) {
    	int key=activity.display.cursor.current.getLevel();
    	EquationRenderer equation=activity.display.cursor;
    	// The test reads the current element's level, text length and cursor field before any key
    	// is sent. With level 0, text "ab" and cursor 2, 34 goes first.
    	if (key==0 && activity.display.cursor.current.getText().length() > 0 && activity.display.cursor.current.cursor != 0) {
    		activity.display.cursor = activity.display.cursor.pressKey(34);
    	}
    	activity.display.cursor = activity.display.cursor.pressKey(43);
    	activity.refreshDisplay();		
		return true;
	}
}
