/*
 * On a tap, chooses among the same six cases as FrameEnterClickListener, but enters the pair 33
 * then 49 where that listener enters 51. Cases that end with one move by 2 keep that move. The
 * operator case and the final case instead make three moves by 1 after the pair. Every result is
 * written back to activity.display.cursor before the next call, and the display is redrawn once at
 * the end.
 */
package com.draverio.engineercal;

import android.view.View;

class FrameExecuteClickListener implements View.OnClickListener {    	
	final FrameActivity activity;
	
	FrameExecuteClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// A constant-or-percent code other than 157 is backspaced away. A 30 becomes 41 and a 39
		// becomes 14; other such codes are just removed.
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
        	activity.display.cursor = activity.display.cursor.pressKey(33);
        	activity.display.cursor = activity.display.cursor.pressKey(49);
        	activity.display.cursor = activity.display.cursor.moveCursor(2);
		} else if (activity.display.cursor.current.getNext() != null && activity.display.cursor.current.getCursor() == 0 && activity.display.cursor.current.getNext().getLevel() == 24) {
    		activity.display.cursor = activity.display.cursor.pressKey(42);
        	activity.display.cursor = activity.display.cursor.pressKey(33);
        	activity.display.cursor = activity.display.cursor.pressKey(49);
        	activity.display.cursor = activity.display.cursor.moveCursor(2);			
		} else if (activity.display.cursor.current.getNext() != null && activity.display.cursor.current.getCursor() == 0 && !activity.display.cursor.isOperator(activity.display.cursor.current.getNext().getLevel()) && activity.display.cursor.current.getNext().getLevel() != 157) {
    		activity.display.cursor = activity.display.cursor.pressKey(6); 
        	activity.display.cursor = activity.display.cursor.pressKey(33);
        	activity.display.cursor = activity.display.cursor.pressKey(49);
        	activity.display.cursor = activity.display.cursor.moveCursor(2);					
		} else if (activity.display.cursor.current.getNext() != null && activity.display.cursor.current.getCursor() == 0 && activity.display.cursor.isOperator(activity.display.cursor.current.getNext().getLevel())) {
    		activity.display.cursor = activity.display.cursor.pressKey(6);    
    		activity.display.cursor = activity.display.cursor.moveCursor(2);
    		
        	activity.display.cursor = activity.display.cursor.pressKey(33);
        	activity.display.cursor = activity.display.cursor.pressKey(49);
        	
        	// Three separate moves by 1 follow here, where FrameEnterClickListener's matching case
        	// makes two.
        	activity.display.cursor = activity.display.cursor.moveCursor(1);
        	activity.display.cursor = activity.display.cursor.moveCursor(1); 
        	activity.display.cursor = activity.display.cursor.moveCursor(1);        	
        	
		} else if (activity.display.cursor.current.getCursor() > 0){
			activity.display.cursor = activity.display.cursor.pressKey(6);
			activity.display.cursor = activity.display.cursor.pressKey(33);
			activity.display.cursor = activity.display.cursor.pressKey(49);		
			activity.display.cursor = activity.display.cursor.moveCursor(2);
		} else {
    		// Reached when getCursor() is below 0, or when it is 0 with no next element or with a
    		// next code of 157 that is not an operator. The steps match the operator case.
    		activity.display.cursor = activity.display.cursor.pressKey(6);    
    		activity.display.cursor = activity.display.cursor.moveCursor(2);
    		
        	activity.display.cursor = activity.display.cursor.pressKey(33);
        	activity.display.cursor = activity.display.cursor.pressKey(49);
        	
        	activity.display.cursor = activity.display.cursor.moveCursor(1);
        	activity.display.cursor = activity.display.cursor.moveCursor(1); 
        	activity.display.cursor = activity.display.cursor.moveCursor(1);        	
		}
    	activity.refreshDisplay();
	}
}
