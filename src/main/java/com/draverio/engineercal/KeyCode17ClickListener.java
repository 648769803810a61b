/*
 * On a tap, feeds key code 17 to the display cursor and then redraws the activity.
 */
package com.draverio.engineercal;

import android.view.View;

class KeyCode17ClickListener implements View.OnClickListener {
    final FrameActivity activity;

     KeyCode17ClickListener(FrameActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // Assigning the returned cursor before refreshDisplay ensures the redraw reflects this key
        // press.
        this.activity.display.cursor = this.activity.display.cursor.pressKey(17);
        this.activity.refreshDisplay();
    }
}
