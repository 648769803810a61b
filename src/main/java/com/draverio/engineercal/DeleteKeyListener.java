package com.draverio.engineercal;

import android.view.View;

/**
 * Sends key 34 to the cursor and redraws the display.
 */
class DeleteKeyListener implements View.OnClickListener
{
    final FrameActivity activity;
    DeleteKeyListener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
        // pressKey returns the cursor to use next, so the field is reassigned.
        activity.display.cursor = activity.display.cursor.pressKey(34);
        activity.refreshDisplay();
    }
}
