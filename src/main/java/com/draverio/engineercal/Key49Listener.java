/*
 * On a click, sends key code 49 to the cursor, keeps the cursor pressKey returns as the new one,
 * and redraws.
 */
package com.draverio.engineercal;

import android.view.View;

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
        activity.display.cursor = activity.display.cursor.pressKey(49);
        activity.refreshDisplay();
    }
}
