package com.draverio.engineercal;

import android.view.View;

class FrameClearAllLongClickListener implements View.OnLongClickListener {
	final FrameActivity activity;
	
	FrameClearAllLongClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * A long press enters 155 and redraws. Returning true consumes the press.
	 */
	@Override		
	public boolean onLongClick(View v) {
		activity.engine.equation = activity.engine.equation.input(155);
		activity.refresh();
		return true;
	}
}
