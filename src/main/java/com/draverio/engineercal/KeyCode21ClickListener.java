/*
 * On a tap, feeds key code 21 to the display cursor and then redraws the activity.
 */
package com.draverio.engineercal;

import android.view.View;

class KeyCode21ClickListener implements View.OnClickListener {
    final FrameActivity activity;

     KeyCode21ClickListener(FrameActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // pressKey yields the next cursor state, which must be stored before refreshDisplay
        // redraws from it.
        this.activity.display.cursor = this.activity.display.cursor.pressKey(21);
        this.activity.refreshDisplay();
    }
}
