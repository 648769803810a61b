/*
 * On a long press, feeds key code 154 to the display cursor and redraws the activity from the
 * resulting state.
 */
package com.draverio.engineercal;

import android.view.View;

class KeyCode154LongClickListener implements View.OnLongClickListener {
    final FrameActivity activity;

     KeyCode154LongClickListener(FrameActivity activity) {
        this.activity = activity;
    }

    public boolean onLongClick(View view) {
        this.activity.display.cursor = this.activity.display.cursor.pressKey(154);
        this.activity.refreshDisplay();
        // Returning true consumes the long press, so no ordinary click follows it on release.
        return true;
    }
}
