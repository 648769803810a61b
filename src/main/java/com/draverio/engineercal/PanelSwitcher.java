/*
 * A frame layout that shows one child at a time and slides between neighbours. onFinishInflate
 * collects the children and hides all but the first. showNext and showPrevious swap visibility and
 * play sideways translations, which onSizeChanged builds from the current width. Touches pass
 * through a GestureDetector driven by a SwipeListener, both while intercepting and in
 * onTouchEvent.
 */
package com.draverio.engineercal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

class PanelSwitcher extends FrameLayout {
	private GestureDetector gestureDetector;
	/**
	 * Index into panels of the visible child; it moves by one per switch and stays between 0 and
	 * panels.length - 1.
	 */
	private int currentIndex = 0; //initial Index of Widget
	
	/**
	 * Set to 2 by showNext and to 3 by showPrevious after a move; it is left unchanged when a
	 * switch is refused at either end.
	 */
	private int lastDirection;
	private TranslateAnimation nextEnterAnim, currentExitAnim, prevEnterAnim, currentExitBackAnim;
 		
    private int panelWidth;    
    
    /**
     * Filled once in onFinishInflate, in child order. The show methods index it, so they need
     * inflation to have finished.
     */
    private View[] panels;
    
    
    
	public PanelSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);

		// swipe gestures switch between panels
		gestureDetector = new GestureDetector(context, new SwipeListener(this));
		// Unsized animations until the first layout, so a startup demo tick before it cannot crash.
		onSizeChanged(0, 0, 0, 0);
	}

	/**
	 * Does nothing on the last panel; with three panels, index 2 stays 2. The incoming panel is
	 * made visible before its animation starts, and the outgoing one is animated and then set to
	 * GONE.
	 */
	void showNext() {
        if (currentIndex < panels.length - 1) {
	        panels[currentIndex + 1].setVisibility(View.VISIBLE);
	        panels[currentIndex + 1].startAnimation(nextEnterAnim);
	
	        panels[currentIndex].startAnimation(currentExitAnim);
	        panels[currentIndex].setVisibility(View.GONE);
            
            currentIndex++;
            lastDirection = 2;
        }
    }
	
	/**
	 * Mirror of showNext: nothing changes on panel 0; otherwise the left neighbour slides in from
	 * the left and the current panel leaves to the right.
	 */
	void showPrevious() {
		if (currentIndex > 0) {
	        panels[currentIndex - 1].setVisibility(View.VISIBLE);
	        panels[currentIndex - 1].startAnimation(prevEnterAnim);
	
	        panels[currentIndex].startAnimation(currentExitBackAnim);
	        panels[currentIndex].setVisibility(View.GONE);
	
	        currentIndex--;
	        lastDirection = 3;
		}
    }
	
	int getCurrentIndex() {
		return currentIndex;
	}
	
	
	
    @Override
    protected void onFinishInflate() {
        // add all childs
        int childCount = getChildCount();
        
        panels = new View[childCount];
        
        // Only the child at currentIndex, which is 0 at this point, stays visible.
        for (int i = 0; i < childCount; i++) {
            panels[i] = getChildAt(i);
            
            if (i != currentIndex) {
            	panels[i].setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Returning the detector's result takes the touch stream from the children only when the
     * detector reports an event as handled; otherwise touches reach the child views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
    
    /**
     * Rebuilds all four 400 ms animations for the new width. With w = 720, the next panel enters
     * from x 720 to 0 while the current one leaves to -720; going back mirrors these signs.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    	
        panelWidth = w;
    
        nextEnterAnim = new TranslateAnimation(panelWidth, 0, 0, 0);
        currentExitAnim = new TranslateAnimation(0, -panelWidth, 0, 0);
    
        prevEnterAnim = new TranslateAnimation(-panelWidth, 0, 0, 0);
        currentExitBackAnim = new TranslateAnimation(0, panelWidth, 0, 0);
        
        nextEnterAnim.setDuration(400);
        currentExitAnim.setDuration(400);
    
        prevEnterAnim.setDuration(400);
        currentExitBackAnim.setDuration(400);        
        
    }
    
    /**
     * Always returns true, so this view keeps receiving the rest of any gesture that reaches it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
