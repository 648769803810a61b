/*
 * Edits the equation at the cursor by simulated key presses. It may first press key 34, then
 * always presses keys 49, 48 and 6 in that order. The cursor is reassigned after each press
 * because pressKey returns the one to use next, and the display is redrawn last.
 */
package com.draverio.engineercal;

import android.view.View;

class EvaluateListener implements View.OnClickListener
{
    final FrameActivity activity;
    EvaluateListener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
        // Key 34 goes first only if the previous node is not an operator, or the current node is a
        // non-empty type-0 node.
        if(activity.display.cursor.current.getNext() != null)
        {
            if(!activity.display.cursor.isOperator(activity.display.cursor.current.getNext().getLevel()))
            {
                activity.display.cursor = activity.display.cursor.pressKey(34);
            }
            else if(activity.display.cursor.current.getLevel() == 0 && activity.display
					.cursor.current.getText().length() > 0)
            {
                activity.display.cursor = activity.display.cursor.pressKey(34);
            }
        }
        else
        {
            // With no next node, only the current node decides: a type-0 node holding text gets
            // key 34, an empty one does not.
            if(activity.display.cursor.current.getLevel() == 0 && activity.display
					.cursor.current.getText().length() > 0)
            {
                activity.display.cursor = activity.display.cursor.pressKey(34);
            }
        }
        activity.display.cursor = activity.display.cursor.pressKey(49);
        activity.display.cursor = activity.display.cursor.pressKey(48);
        activity.display.cursor = activity.display.cursor.pressKey(6);
        activity.refreshDisplay();
    }
}
