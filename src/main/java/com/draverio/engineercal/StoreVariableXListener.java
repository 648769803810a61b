package com.draverio.engineercal;

import android.view.View;

/**
 * Long press registers X as a variable and sets the cursor's expression to it.
 */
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
        // X is appended only when no existing name matches, so repeated presses add no duplicate.
        int i = 0;
        while(i < activity.variables.count && activity.variables.names[i].compareTo("X") != 0) i++;
        if(i == activity.variables.count)
        {
            activity.variables.names[activity.variables.count++] = "X";
        }
        activity.view.cursor = activity.view.cursor.setExpression("X");
        activity.updateDisplay();
        return true;
    }
}
