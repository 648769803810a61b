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
        // Key 34 goes first only if the previous node is not an operator, or is a non-empty type-0
        // node.
        if(activity.view.cursor.current.getPrevious() != null)
        {
            if(!activity.view.cursor.isOperator(activity.view.cursor.current.getPrevious().getType()))
            {
                activity.view.cursor = activity.view.cursor.insertKey(34);
            }
            else if(activity.view.cursor.current.getPrevious().getType() == 0 && activity.view
					.cursor.current.getPrevious().getText().length() > 0)
            {
                activity.view.cursor = activity.view.cursor.insertKey(34);
            }
        }
        else
        {
            // With nothing before the cursor, only a non-empty type-0 current node adds key 34.
            if(activity.view.cursor.current.getType() == 0 && activity.view
					.cursor.current.getText().length() > 0)
            {
                activity.view.cursor = activity.view.cursor.insertKey(34);
            }
        }
        // These three keys always follow, in this order.
        activity.view.cursor = activity.view.cursor.insertKey(49);
        activity.view.cursor = activity.view.cursor.insertKey(48);
        activity.view.cursor = activity.view.cursor.insertKey(6);
        activity.updateDisplay();
    }
}
