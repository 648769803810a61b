/*
 * On a tap, feeds key code 22 to the display cursor and then redraws the activity.
 */
package com.draverio.engineercal;

import android.view.View;

class KeyCode22ClickListener implements View.OnClickListener {
    final FrameActivity activity;

     KeyCode22ClickListener(FrameActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // The returned cursor replaces the display's state first, so the redraw shows this key's
        // effect.
        this.activity.display.cursor = this.activity.display.cursor.pressKey(22);
        this.activity.refreshDisplay();
    }
}
