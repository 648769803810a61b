package com.draverio.engineercal;

import android.view.View;

class FrameEnterClickListener implements View.OnClickListener {    	
	final FrameActivity activity;
	
	FrameEnterClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// At depth 0, a replaceable last key is removed, and 30 or 39 are swapped for 41 or 14.
		// Then 51 is entered and the cursor moves by 2.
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
        	activity.engine.equation = activity.engine.equation.input(51);
        	activity.engine.equation = activity.engine.equation.moveCursor(2);
		} else if (activity.engine.equation.current.lastChild() != null && activity.engine.equation.current.getDepth() == 0 && activity.engine.equation.current.lastChild().getKey() == 24) {
    		activity.engine.equation = activity.engine.equation.input(42);
        	activity.engine.equation = activity.engine.equation.input(51);
        	activity.engine.equation = activity.engine.equation.moveCursor(2);			
		} else if (activity.engine.equation.current.lastChild() != null && activity.engine.equation.current.getDepth() == 0 && !activity.engine.equation.needsArgument(activity.engine.equation.current.lastChild().getKey())) {
    		activity.engine.equation = activity.engine.equation.input(6); 
        	activity.engine.equation = activity.engine.equation.input(51);
        	activity.engine.equation = activity.engine.equation.moveCursor(2);					
		} else if (activity.engine.equation.current.lastChild() != null && activity.engine.equation.current.getDepth() == 0 && activity.engine.equation.needsArgument(activity.engine.equation.current.lastChild().getKey())) {
    		activity.engine.equation = activity.engine.equation.input(6);    
    		activity.engine.equation = activity.engine.equation.moveCursor(2);
    		
        	activity.engine.equation = activity.engine.equation.input(51);
        	
        	activity.engine.equation = activity.engine.equation.moveCursor(1);
        	activity.engine.equation = activity.engine.equation.moveCursor(1); 
        			
		} else if (activity.engine.equation.current.getDepth() > 0) {
			activity.engine.equation = activity.engine.equation.input(6);
			activity.engine.equation = activity.engine.equation.input(51);		
			activity.engine.equation = activity.engine.equation.moveCursor(2);
		} else {
    		activity.engine.equation = activity.engine.equation.input(6);    
    		activity.engine.equation = activity.engine.equation.moveCursor(2);
    		
        	activity.engine.equation = activity.engine.equation.input(51);
        	
        	activity.engine.equation = activity.engine.equation.moveCursor(1);
        	activity.engine.equation = activity.engine.equation.moveCursor(1); 
		}
    	activity.refresh();
	}	
}
