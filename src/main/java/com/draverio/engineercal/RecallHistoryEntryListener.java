package com.draverio.engineercal;

import android.view.View;
import android.widget.Toast;

class RecallHistoryEntryListener implements View.OnLongClickListener
{
    final FrameActivity activity;
    RecallHistoryEntryListener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public boolean onLongClick(View v)
    {
        // Refused while variable input is pending, when the cursor sits in a variable row.
        if(activity.view.selectionPending)
        {
            Toast.makeText(activity, "Not allowed !!", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Selection moves to the first leaf of the equation's first child before key 38 is
            // inserted.
            activity.view.cursor.current.deselect();
            activity.view.cursor = activity.view.equation;
            activity.view.cursor.current =
                    activity.view.equation.children[0].enterFirstChild(activity.view.equation
							.children[0]);
            activity.view.cursor.current.select();
            activity.view.cursor = activity.view.cursor.insertKey(38);
            // While equalsPressed is set, CalculateClickListener ignores clicks.
            EquationRenderer.equalsPressed = true;
            activity.view.equation.clearPoints();
            activity.updateDisplay();
        }
        return true;
    }
}
