/*
 * On a click, sends key code 32 to the cursor, keeps the cursor pressKey returns as the new one,
 * and redraws.
 */
package com.draverio.engineercal;

import android.view.View;

class Key32Listener implements View.OnClickListener
{
    final FrameActivity activity;
    Key32Listener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
        activity.display.cursor = activity.display.cursor.pressKey(32);
        activity.refreshDisplay();
    }
}
