/*
 * On a click, sends key code 35 to the cursor, keeps the cursor pressKey returns as the new one,
 * and redraws.
 */
package com.draverio.engineercal;

import android.view.View;

class Key35Listener implements View.OnClickListener
{
    final FrameActivity activity;
    Key35Listener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
        activity.display.cursor = activity.display.cursor.pressKey(35);
        activity.refreshDisplay();
    }
}
