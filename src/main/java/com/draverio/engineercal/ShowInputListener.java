package com.draverio.engineercal;

import android.view.View;

/**
 * Inserts key 150, then opens the name panel for input.
 */
class ShowInputListener implements View.OnClickListener
{
    final FrameActivity activity;
    ShowInputListener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
        activity.view.cursor = activity.view.cursor.insertKey(150);
        activity.updateDisplay();
        // flagA is set here, and CalculateClickListener shows dialog 1 while it is set.
        EquationRenderer.flagA = true;
        activity.nameEditor.start("\u039d");
        activity.namePanel.setVisibility(View.VISIBLE);
        // The panel is given the same width as the angle label.
        activity.namePanel.setWidth(activity.angleLabel.getWidth());
    }
}
