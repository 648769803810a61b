package com.draverio.engineercal;

import android.view.View;

class FrameShiftLongClickListener implements View.OnLongClickListener {
	final FrameActivity activity;
	
	FrameShiftLongClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onLongClick(View v) {
    	int key=activity.engine.equation.current.getKey();
    	EquationNode equation=activity.engine.equation;
    	// Same guard as FrameShiftClickListener: 34 is entered first, then 43 always. Returning
    	// true consumes the press.
    	if (key==0 && activity.engine.equation.current.getText().length() > 0 && activity.engine.equation.current.mode != 0) {
    		activity.engine.equation = activity.engine.equation.input(34);
    	}
    	activity.engine.equation = activity.engine.equation.input(43);
    	activity.refresh();		
		return true;
	}
}
