/*
 * On a click, sends key code 156 to the cursor, keeps the cursor pressKey returns as the new one,
 * and redraws.
 */
package com.draverio.engineercal;

import android.view.View;

class Key156Listener implements View.OnClickListener
{
    final FrameActivity activity;
    Key156Listener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
        activity.display.cursor = activity.display.cursor.pressKey(156);
        activity.refreshDisplay();
    }
}
