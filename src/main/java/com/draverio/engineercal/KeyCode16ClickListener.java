/*
 * On a tap, feeds key code 16 to the display cursor and then redraws the activity.
 */
package com.draverio.engineercal;

import android.view.View;

class KeyCode16ClickListener implements View.OnClickListener {
    final FrameActivity activity;

     KeyCode16ClickListener(FrameActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // The cursor returned by pressKey becomes the display's state, so the redraw shows this
        // key's effect.
        this.activity.display.cursor = this.activity.display.cursor.pressKey(16);
        this.activity.refreshDisplay();
    }
}
