package com.draverio.engineercal;

import android.view.View;

/**
 * Inserts the same text as ClearAllLongListener.
 */
class NewEntryListener implements View.OnClickListener
{
    final FrameActivity activity;
    NewEntryListener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
        // Keep the returned cursor; it replaces the current one.
        activity.display.cursor = activity.display.cursor.insertSumVariable("\u039d");
        activity.refreshDisplay();
    }
}
