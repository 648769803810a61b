package com.draverio.engineercal;

import android.view.View;

class HomeCursorListener implements View.OnClickListener
{
    final FrameActivity owner;
    HomeCursorListener(FrameActivity activity)
    {
        this.owner = activity;
    }

    public void onClick(View view)
    {
        // moveCursor returns the node that now holds the cursor, so display.cursor is replaced before
        // the redraw.
        owner.display.cursor = owner.display.cursor.moveCursor(1);

        owner.refreshDisplay();
    }
}
