package com.draverio.engineercal;

import android.view.View;

/**
 * Sends key 49 and redraws.
 */
class Key49Listener implements View.OnClickListener
{
    final FrameActivity activity;
    Key49Listener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
        // Keep the returned cursor; it replaces the current one.
        activity.view.cursor = activity.view.cursor.insertKey(49);
        activity.updateDisplay();
    }
}
