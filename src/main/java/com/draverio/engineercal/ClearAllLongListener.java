package com.draverio.engineercal;

import android.view.View;

/**
 * Long press inserts the same text as NewEntryListener.
 */
class ClearAllLongListener implements View.OnLongClickListener
{
    final FrameActivity activity;
    ClearAllLongListener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public boolean onLongClick(View v)
    {
        activity.display.cursor = activity.display.cursor.insertSumVariable("\u039d");
        activity.refreshDisplay();
        // Returning true consumes the long press.
        return true;
    }
}
