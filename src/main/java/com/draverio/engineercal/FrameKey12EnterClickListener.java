package com.draverio.engineercal;

import android.view.View;

class FrameKey12EnterClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameKey12EnterClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Enters 12, then 51, then moves the cursor by 2, all in one tap, redrawing only once at the
	 * end.
	 */
	@Override
	public void onClick(View v) {
		activity.engine.equation = activity.engine.equation.input(12);
		activity.engine.equation = activity.engine.equation.input(51);
		activity.engine.equation = activity.engine.equation.moveCursor(2);
		activity.refresh();
	}
}
