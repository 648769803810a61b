package com.draverio.engineercal;

import android.view.View;

class DeleteNodeListener implements View.OnClickListener
{
    final FrameActivity owner;
    DeleteNodeListener(FrameActivity activity)
    {
        this.owner = activity;
    }

    public void onClick(View view)
    {
        // backspace returns the node that now holds the cursor, so it replaces display.cursor before
        // the redraw.
        owner.display.cursor = owner.display.cursor.backspace();

        owner.refreshDisplay();
    }
}
