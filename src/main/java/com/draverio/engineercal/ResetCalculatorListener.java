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
        // A fresh equation with the cursor at its root.
        activity.view.equation = new EquationRenderer();
        activity.view.cursor = activity.view.equation;
        activity.view.equation.ensureFirstChild();
        // The first bitmap slot is cleared and mirrored into cachedBitmap before rendering at
        // bigTextSize.
        activity.view.equation.getBitmaps()[0] = null;
        activity.view.cachedBitmap = activity.view.equation.getBitmaps()[0];
        activity.resetView();
        activity.view.equation.renderNodes(activity.view.equation.bigTextSize);
        activity.view.invalidate();
    }
}
