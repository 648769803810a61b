package com.draverio.engineercal;

import android.view.View;

class FrameEvaluateClickListener implements View.OnClickListener {    	
	final FrameActivity activity;
	
	FrameEvaluateClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// At depth 0, a replaceable last key is removed first: 30 becomes 41, 39 becomes 14, and
		// others are just dropped. Then 50 is entered and the cursor moves by 2.
		if (activity.engine.equation.current.lastChild() != null && activity.engine.equation.current.getDepth() == 0 && activity.engine.equation.canReplace(activity.engine.equation.current.lastChild().getKey())) {
			int key = activity.engine.equation.current.lastChild().getKey();
        	activity.engine.equation = activity.engine.equation.deleteLast();
        	switch (key) {
        	case 30:
        		activity.engine.equation = activity.engine.equation.input(41);
        		break;
        	case 39:
        		activity.engine.equation = activity.engine.equation.input(14);
        		break;        	
        	}
        	activity.engine.equation = activity.engine.equation.input(50);
        	activity.engine.equation = activity.engine.equation.moveCursor(2);		
		} else if (activity.engine.equation.current.lastChild() != null && activity.engine.equation.current.getDepth() == 0 && activity.engine.equation.current.lastChild().getKey() == 24) {
    		activity.engine.equation = activity.engine.equation.input(42);   		
        	activity.engine.equation = activity.engine.equation.input(50);	
        	activity.engine.equation = activity.engine.equation.moveCursor(2);				
		} else {
        	activity.engine.equation = activity.engine.equation.input(11);			
		}
    	activity.refresh();
	}
}
