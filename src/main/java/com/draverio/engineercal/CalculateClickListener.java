package com.draverio.engineercal;

import android.view.View;

/**
 * Ignored once equalsPressed is set.
 */
class CalculateClickListener implements View.OnClickListener
{
    final FrameActivity activity;
    CalculateClickListener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
        if(!EquationRenderer.equalsPressed)
        {
            if(EquationRenderer.flagA || EquationRenderer.flagB)
            {
                // Dialog 1 is shown before the background calculation starts.
                activity.showDialog(1);
            }
            (new Thread(new CalculateTask(this))).start();
        }
    }
}
