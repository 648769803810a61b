/*
 * On a long press, feeds key code 18 to the display cursor and redraws the activity from the
 * resulting state.
 */
package com.draverio.engineercal;

import android.view.View;

class KeyCode18LongClickListener implements View.OnLongClickListener {
    final FrameActivity activity;

     KeyCode18LongClickListener(FrameActivity activity) {
        this.activity = activity;
    }

    public boolean onLongClick(View view) {
        this.activity.display.cursor = this.activity.display.cursor.pressKey(18);
        this.activity.refreshDisplay();
        // Returning true marks the long press as handled, so the view skips its normal click on
        // release.
        return true;
    }
}
