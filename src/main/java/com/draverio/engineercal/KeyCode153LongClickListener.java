/*
 * On a long press, feeds key code 153 to the display cursor and redraws the activity from the
 * resulting state.
 */
package com.draverio.engineercal;

import android.view.View;

class KeyCode153LongClickListener implements View.OnLongClickListener {
    final FrameActivity activity;

     KeyCode153LongClickListener(FrameActivity activity) {
        this.activity = activity;
    }

    public boolean onLongClick(View view) {
        this.activity.display.cursor = this.activity.display.cursor.pressKey(153);
        this.activity.refreshDisplay();
        // Returning true consumes the long press, so the view does not also fire a normal click on
        // release.
        return true;
    }
}
