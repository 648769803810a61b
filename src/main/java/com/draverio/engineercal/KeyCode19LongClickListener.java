/*
 * On a long press, feeds key code 19 to the display cursor and redraws the activity from the
 * resulting state.
 */
package com.draverio.engineercal;

import android.view.View;

class KeyCode19LongClickListener implements View.OnLongClickListener {
    final FrameActivity activity;

     KeyCode19LongClickListener(FrameActivity activity) {
        this.activity = activity;
    }

    public boolean onLongClick(View view) {
        this.activity.display.cursor = this.activity.display.cursor.pressKey(19);
        this.activity.refreshDisplay();
        // Returning true consumes the long press, so no ordinary click is delivered afterwards.
        return true;
    }
}
