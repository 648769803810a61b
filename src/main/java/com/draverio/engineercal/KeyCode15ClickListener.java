/*
 * On a tap, feeds key code 15 to the display cursor and then redraws the activity.
 */
package com.draverio.engineercal;

import android.view.View;

class KeyCode15ClickListener implements View.OnClickListener {
    final FrameActivity activity;

     KeyCode15ClickListener(FrameActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // pressKey returns the next cursor state, which replaces the old one before refreshDisplay
        // reads it.
        this.activity.display.cursor = this.activity.display.cursor.pressKey(15);
        this.activity.refreshDisplay();
    }
}
