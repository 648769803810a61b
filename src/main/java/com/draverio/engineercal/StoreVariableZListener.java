/*
 * On a long press, adds Z to the variable names unless it is already there, then inserts Z at the
 * cursor and redraws. If the search finds no match, i equals count, so Z takes slot count and
 * count grows by one.
 */
package com.draverio.engineercal;

import android.view.View;

class StoreVariableZListener implements View.OnLongClickListener
{
    final FrameActivity activity;
    StoreVariableZListener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public boolean onLongClick(View v)
    {
        int i = 0;
        while(i < activity.variableTable.count && activity.variableTable.names[i].compareTo("Z") != 0) i++;
        if(i == activity.variableTable.count)
        {
            activity.variableTable.names[activity.variableTable.count++] = "Z";
        }
        activity.display.cursor = activity.display.cursor.insertVariable("Z");
        activity.refreshDisplay();
        return true;
    }
}
