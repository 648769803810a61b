package com.draverio.engineercal;

import android.view.View;

class FrameExecuteClickListener implements View.OnClickListener {    	
	final FrameActivity activity;
	
	FrameExecuteClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Same replacement rule as the other handlers: at depth 0 a replaceable last key is
		// removed, with 30 swapped for 41 and 39 for 14, before 33 and 49.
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
        	activity.engine.equation = activity.engine.equation.input(33);
        	activity.engine.equation = activity.engine.equation.input(49);
        	activity.engine.equation = activity.engine.equation.moveCursor(2);
		} else if (activity.engine.equation.current.lastChild() != null && activity.engine.equation.current.getDepth() == 0 && activity.engine.equation.current.lastChild().getKey() == 24) {
    		activity.engine.equation = activity.engine.equation.input(42);
        	activity.engine.equation = activity.engine.equation.input(33);
        	activity.engine.equation = activity.engine.equation.input(49);
        	activity.engine.equation = activity.engine.equation.moveCursor(2);			
		} else if (activity.engine.equation.current.lastChild() != null && activity.engine.equation.current.getDepth() == 0 && !activity.engine.equation.needsArgument(activity.engine.equation.current.lastChild().getKey())) {
    		activity.engine.equation = activity.engine.equation.input(6); 
        	activity.engine.equation = activity.engine.equation.input(33);
        	activity.engine.equation = activity.engine.equation.input(49);
        	activity.engine.equation = activity.engine.equation.moveCursor(2);					
		} else if (activity.engine.equation.current.lastChild() != null && activity.engine.equation.current.getDepth() == 0 && activity.engine.equation.needsArgument(activity.engine.equation.current.lastChild().getKey())) {
    		activity.engine.equation = activity.engine.equation.input(6);    
    		activity.engine.equation = activity.engine.equation.moveCursor(2);
    		
        	activity.engine.equation = activity.engine.equation.input(33);
        	activity.engine.equation = activity.engine.equation.input(49);
        	
        	activity.engine.equation = activity.engine.equation.moveCursor(1);
        	activity.engine.equation = activity.engine.equation.moveCursor(1); 
        	activity.engine.equation = activity.engine.equation.moveCursor(1);        	
        	
		} else if (activity.engine.equation.current.getDepth() > 0){
			activity.engine.equation = activity.engine.equation.input(6);
			activity.engine.equation = activity.engine.equation.input(33);
			activity.engine.equation = activity.engine.equation.input(49);		
			activity.engine.equation = activity.engine.equation.moveCursor(2);
		} else {
    		activity.engine.equation = activity.engine.equation.input(6);    
    		activity.engine.equation = activity.engine.equation.moveCursor(2);
    		
        	activity.engine.equation = activity.engine.equation.input(33);
        	activity.engine.equation = activity.engine.equation.input(49);
        	
        	activity.engine.equation = activity.engine.equation.moveCursor(1);
        	activity.engine.equation = activity.engine.equation.moveCursor(1); 
        	activity.engine.equation = activity.engine.equation.moveCursor(1);        	
		}
    	activity.refresh();
	}
}
