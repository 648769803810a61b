/*
 * On a long press, adds X to the variable names unless it is already there, then inserts X at the
 * cursor and redraws. If the search finds no match, i equals count, so X takes slot count and
 * count grows by one.
 */
package com.draverio.engineercal;

import android.view.View;

class StoreVariableXListener implements View.OnLongClickListener
{
    final FrameActivity activity;
    StoreVariableXListener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public boolean onLongClick(View v)
    {
        int i = 0;
        while(i < activity.variableTable.count && activity.variableTable.names[i].compareTo("X") != 0) i++;
        if(i == activity.variableTable.count)
        {
            activity.variableTable.names[activity.variableTable.count++] = "X";
        }
        activity.display.cursor = activity.display.cursor.insertVariable("X");
        activity.refreshDisplay();
        return true;
    }
}
