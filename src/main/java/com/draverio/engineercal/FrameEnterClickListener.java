/*
 * On a tap, picks one of six key sequences, based on the element after the current one and on
 * getCursor(). Each sequence enters 51 and moves the cursor. Every pressKey, backspace and
 * moveCursor result is stored back into activity.display.cursor before the next call, so each step
 * acts on the renderer the previous step produced. The display is redrawn once at the end.
 */
package com.draverio.engineercal;

import android.view.View;

class FrameEnterClickListener implements View.OnClickListener {    	
	final FrameActivity activity;
	
	FrameEnterClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// First case: a constant-or-percent code other than 157 is removed, 30 becomes 41 and 39
		// becomes 14, then 51 is entered and the cursor moves by 2. Because this test comes first,
		// the later non-operator case never sees such codes.
		if (activity.display.cursor.current.getNext() != null && activity.display.cursor.current.getCursor() == 0 && activity.display.cursor.isConstantOrPercent(activity.display.cursor.current.getNext().getLevel()) && activity.display.cursor.current.getNext().getLevel() != 157) {
			int key = activity.display.cursor.current.getNext().getLevel();
        	activity.display.cursor = activity.display.cursor.backspace();
        	switch (key) {
        	case 30:
        		activity.display.cursor = activity.display.cursor.pressKey(41);
        		break;
        	case 39:
        		activity.display.cursor = activity.display.cursor.pressKey(14);
        		break;        	
        	}
        	activity.display.cursor = activity.display.cursor.pressKey(51);
        	activity.display.cursor = activity.display.cursor.moveCursor(2);
		} else if (activity.display.cursor.current.getNext() != null && activity.display.cursor.current.getCursor() == 0 && activity.display.cursor.current.getNext().getLevel() == 24) {
    		activity.display.cursor = activity.display.cursor.pressKey(42);
        	activity.display.cursor = activity.display.cursor.pressKey(51);
        	activity.display.cursor = activity.display.cursor.moveCursor(2);			
		} else if (activity.display.cursor.current.getNext() != null && activity.display.cursor.current.getCursor() == 0 && !activity.display.cursor.isOperator(activity.display.cursor.current.getNext().getLevel()) && activity.display.cursor.current.getNext().getLevel() != 157) {
    		activity.display.cursor = activity.display.cursor.pressKey(6); 
        	activity.display.cursor = activity.display.cursor.pressKey(51);
        	activity.display.cursor = activity.display.cursor.moveCursor(2);					
		} else if (activity.display.cursor.current.getNext() != null && activity.display.cursor.current.getCursor() == 0 && activity.display.cursor.isOperator(activity.display.cursor.current.getNext().getLevel())) {
    		activity.display.cursor = activity.display.cursor.pressKey(6);    
    		activity.display.cursor = activity.display.cursor.moveCursor(2);
    		
        	activity.display.cursor = activity.display.cursor.pressKey(51);
        	
        	activity.display.cursor = activity.display.cursor.moveCursor(1);
        	activity.display.cursor = activity.display.cursor.moveCursor(1); 
        			
		} else if (activity.display.cursor.current.getCursor() > 0) {
			activity.display.cursor = activity.display.cursor.pressKey(6);
			activity.display.cursor = activity.display.cursor.pressKey(51);		
			activity.display.cursor = activity.display.cursor.moveCursor(2);
		} else {
    		// Reached when getCursor() is below 0, or when it is 0 and there is either no next
    		// element or a next code of 157 that is not an operator. The steps repeat the fourth
    		// case.
    		activity.display.cursor = activity.display.cursor.pressKey(6);    
    		activity.display.cursor = activity.display.cursor.moveCursor(2);
    		
        	activity.display.cursor = activity.display.cursor.pressKey(51);
        	
        	activity.display.cursor = activity.display.cursor.moveCursor(1);
        	activity.display.cursor = activity.display.cursor.moveCursor(1); 
		}
    	activity.refreshDisplay();
	}	
}
