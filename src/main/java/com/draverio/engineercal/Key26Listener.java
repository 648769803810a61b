/*
 * On a click, sends key code 26 to the cursor, keeps the cursor pressKey returns as the new one,
 * and redraws.
 */
package com.draverio.engineercal;

import android.view.View;

class Key26Listener implements View.OnClickListener
{
    final FrameActivity activity;
    Key26Listener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
        activity.display.cursor = activity.display.cursor.pressKey(26);
        activity.refreshDisplay();
    }
}
