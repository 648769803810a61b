/*
 * On a tap, sends 151 and redraws, then switches the integral controls. The static flag is set,
 * the integral button's subtext becomes "x", and the x button is shown at the display's width.
 */
package com.draverio.engineercal;

import android.view.View;

class FrameShowPanelClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameShowPanelClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.display.cursor = activity.display.cursor.pressKey(151);
		activity.refreshDisplay();
		
		// integralEntered is static, so setting it applies to every EquationRenderer at once.
		EquationRenderer.integralEntered = true;
		activity.integralButton.setSubText("x");
		activity.integralXButton.setVisibility(View.VISIBLE);
		// getWidth() gives the display's laid-out width at tap time, which is 0 if it has not been
		// laid out yet.
		activity.integralXButton.setWidth(activity.display.getWidth());
	}
}
