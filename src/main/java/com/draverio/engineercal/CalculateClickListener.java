package com.draverio.engineercal;

import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Ignored once equalsPressed is set.
 */
class CalculateClickListener implements View.OnClickListener
{
    // One background thread runs the calculations in turn, so a second tap waits for the first
    // run instead of changing the cursor, variables and rows beside it.
    static final ExecutorService calculator = Executors.newSingleThreadExecutor();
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
            if(EquationRenderer.summationEntered || EquationRenderer.integralEntered)
            {
                // Dialog 1 is shown before the background calculation starts.
                activity.showDialog(1);
            }
            calculator.execute(new CalculateTask(this));
        }
    }
}
