/*
 * On a tap, sends 5 to the renderer and redraws; before that it may send 34, depending on the test
 * below.
 */
package com.draverio.engineercal;

import android.view.View;

class FrameShiftClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameShiftClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
    	int key=activity.display.cursor.current.getLevel();
    	EquationRenderer equation=activity.display.cursor;
    	// 34 is sent first only when the current element's level is 0, its text is nonempty and
    	// its cursor field is not 0. With an empty text or a cursor of 0, only 5 is sent.
    	if (key==0 && activity.display.cursor.current.getText().length() > 0 && activity.display.cursor.current.cursor != 0) {
    		activity.display.cursor = activity.display.cursor.pressKey(34);   		
    	}        	
    	activity.display.cursor = activity.display.cursor.pressKey(5);
    	activity.refreshDisplay();			
	}
}
