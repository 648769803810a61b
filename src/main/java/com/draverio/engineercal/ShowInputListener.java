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
        activity.display.cursor = activity.display.cursor.pressKey(150);
        activity.refreshDisplay();
        // summationEntered is set here, and CalculateClickListener shows dialog 1 while it is set.
        EquationRenderer.summationEntered = true;
        activity.sigmaSumButton.setSubText("\u039d");
        activity.sigmaNButton.setVisibility(View.VISIBLE);
        // The panel is given the same width as the angle label.
        activity.sigmaNButton.setWidth(activity.rightText.getWidth());
    }
}
