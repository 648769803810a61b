package com.draverio.engineercal;

import android.view.View;

/**
 * Enters 52; input's result replaces the stored equation before redrawing.
 */
class FrameKey52ClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameKey52ClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.engine.equation = activity.engine.equation.input(52);
		activity.refresh();
	}
}
