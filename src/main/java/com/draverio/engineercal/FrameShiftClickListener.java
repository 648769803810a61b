package com.draverio.engineercal;

import android.view.View;

class FrameShiftClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameShiftClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
    	int key=activity.engine.equation.current.getKey();
    	EquationNode equation=activity.engine.equation;
    	// A non-empty node with key 0 and nonzero mode gets 34 entered first; 5 follows in every
    	// case.
    	if (key==0 && activity.engine.equation.current.getText().length() > 0 && activity.engine.equation.current.mode != 0) {
    		activity.engine.equation = activity.engine.equation.input(34);   		
    	}        	
    	activity.engine.equation = activity.engine.equation.input(5);
    	activity.refresh();			
	}
}
