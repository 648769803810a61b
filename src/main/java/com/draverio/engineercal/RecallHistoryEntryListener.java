/*
 * On a long press, refuses with a toast while variable rows await input. Otherwise it moves the
 * cursor from wherever it was to the start of the main equation's first node, presses key 38
 * there, sets equalsPressed, clears the equation's result and redraws.
 */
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
        if(activity.display.awaitingVariableInput)
        {
            Toast.makeText(activity, "Not allowed !!", Toast.LENGTH_SHORT).show();
        }
        else
        {
            activity.display.cursor.current.clearCursor();
            activity.display.cursor = activity.display.equation;
            activity.display.cursor.current =
                    activity.display.equation.children[0].findFirst(activity.display.equation
							.children[0]);
            activity.display.cursor.current.moveCursorToStart();
            activity.display.cursor = activity.display.cursor.pressKey(38);
            // While equalsPressed is set, CalculateClickListener ignores taps.
            EquationRenderer.equalsPressed = true;
            activity.display.equation.clearResult();
            activity.refreshDisplay();
        }
        return true;
    }
}
