package com.draverio.engineercal;

import android.view.View;

/**
 * Adds key 44; after a finished calculation it starts a fresh equation first.
 */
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
        // flagC is set only after a successful calculation. Without it, key 44 goes into the
        // current equation.
        if(!EquationRenderer.flagC)
        {
            activity.view.cursor = activity.view.cursor.insertKey(44);
        }
        else
        {
            // Same reset as ResetCalculatorListener, but without rendering before the key.
            activity.view.equation = new EquationRenderer();
            activity.view.cursor = activity.view.equation;
            activity.view.equation.ensureFirstChild();
            activity.view.equation.getBitmaps()[0] = null;
            activity.view.cachedBitmap = activity.view.equation.getBitmaps()[0];
            activity.resetView();
            activity.view.cursor = activity.view.cursor.insertKey(44);
        }
        activity.updateDisplay();
    }
}
