/*
 * On a long press, feeds key code 20 to the display cursor and redraws the activity from the
 * resulting state.
 */
package com.draverio.engineercal;

import android.view.View;

class KeyCode20LongClickListener implements View.OnLongClickListener {
    final FrameActivity activity;

     KeyCode20LongClickListener(FrameActivity activity) {
        this.activity = activity;
    }

    public boolean onLongClick(View view) {
        this.activity.display.cursor = this.activity.display.cursor.pressKey(20);
        this.activity.refreshDisplay();
        // Returning true marks the long press handled, so the view does not also perform a click.
        return true;
    }
}
