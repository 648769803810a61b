/*
 * On a click, inserts an integral variable named x at the cursor, keeps the cursor
 * insertIntegralVariable returns, and redraws the display.
 */
package com.draverio.engineercal;

import android.view.View;

class InsertXListener implements View.OnClickListener
{
    final FrameActivity activity;
    InsertXListener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
        activity.display.cursor = activity.display.cursor.insertIntegralVariable("x");
        activity.refreshDisplay();
    }
}
