/*
 * Presses key 44 at the cursor and redraws. If a result is showing, it first swaps in a new empty
 * equation, points the cursor at it and resets the calculation state. The key then starts a fresh
 * equation instead of extending the shown one.
 */
package com.draverio.engineercal;

import android.view.View;

class NewCalculationListener implements View.OnClickListener
{
    final FrameActivity activity;
    NewCalculationListener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
        // resultShown is set by a result and cleared by each edit. Without it, key 44 goes into the
        // current equation.
        if(!EquationRenderer.resultShown)
        {
            activity.display.cursor = activity.display.cursor.pressKey(44);
        }
        else
        {
            activity.display.equation = new EquationRenderer();
            activity.display.cursor = activity.display.equation;
            activity.display.equation.ensureFirstChild();
            // The slot is nulled and then copied, so cachedBitmap is also null until the new
            // equation is rendered.
            activity.display.equation.getBitmaps()[0] = null;
            activity.display.cachedBitmap = activity.display.equation.getBitmaps()[0];
            activity.resetCalculation();
            activity.display.cursor = activity.display.cursor.pressKey(44);
        }
        activity.refreshDisplay();
    }
}
