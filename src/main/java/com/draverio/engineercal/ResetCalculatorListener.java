/*
 * On a click, replaces the equation with a new empty one and points the cursor at it. It nulls the
 * first bitmap slot and the cached bitmap, resets the calculation state, renders the empty
 * equation at the large text size and invalidates the view to redraw it.
 */
package com.draverio.engineercal;

import android.view.View;

class ResetCalculatorListener implements View.OnClickListener
{
    final FrameActivity activity;
    ResetCalculatorListener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
        activity.display.equation = new EquationRenderer();
        activity.display.cursor = activity.display.equation;
        activity.display.equation.ensureFirstChild();
        activity.display.equation.getBitmaps()[0] = null;
        activity.display.cachedBitmap = activity.display.equation.getBitmaps()[0];
        activity.resetCalculation();
        activity.display.equation.renderNodes(activity.display.equation.bigTextSize);
        activity.display.invalidate();
    }
}
