package com.draverio.engineercal;

import android.view.View;

/**
 * Long press registers Z as a variable and sets the cursor's expression to it.
 */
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
        // Z is appended only when no existing name matches, so repeated presses add no duplicate.
        int i = 0;
        while(i < activity.variables.count && activity.variables.names[i].compareTo("Z") != 0) i++;
        if(i == activity.variables.count)
        {
            activity.variables.names[activity.variables.count++] = "Z";
        }
        activity.view.cursor = activity.view.cursor.setExpression("Z");
        activity.updateDisplay();
        return true;
    }
}
