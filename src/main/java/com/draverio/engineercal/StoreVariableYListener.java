/*
 * On a long press, adds Y to the variable names unless it is already there, then inserts Y at the
 * cursor and redraws. If the search finds no match, i equals count, so Y takes slot count and
 * count grows by one.
 */
package com.draverio.engineercal;

import android.view.View;

class StoreVariableYListener implements View.OnLongClickListener
{
    final FrameActivity activity;
    StoreVariableYListener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public boolean onLongClick(View v)
    {
        int i = 0;
        while(i < activity.variableTable.count && activity.variableTable.names[i].compareTo("Y") != 0) i++;
        if(i == activity.variableTable.count)
        {
            activity.variableTable.names[activity.variableTable.count++] = "Y";
        }
        activity.display.cursor = activity.display.cursor.insertVariable("Y");
        activity.refreshDisplay();
        return true;
    }
}
