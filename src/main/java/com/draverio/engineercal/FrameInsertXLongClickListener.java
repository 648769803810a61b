/*
 * On a long press, asks the renderer to insert the integral variable "x", stores the renderer it
 * returns and redraws. It returns true to consume the press.
 */
package com.draverio.engineercal;

import android.view.View;

class FrameInsertXLongClickListener implements View.OnLongClickListener {
	final FrameActivity activity;
	
	FrameInsertXLongClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onLongClick(View v) {
    	activity.display.cursor = activity.display.cursor.insertIntegralVariable("x");
    	activity.refreshDisplay();   	
		return true;
	}
}
