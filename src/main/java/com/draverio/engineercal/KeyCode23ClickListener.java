/*
 * On a tap, feeds key code 23 to the display cursor and then redraws the activity.
 */
package com.draverio.engineercal;

import android.view.View;

class KeyCode23ClickListener implements View.OnClickListener {
    final FrameActivity activity;

     KeyCode23ClickListener(FrameActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // Storing pressKey's result before refreshDisplay keeps the redraw in step with this key
        // press.
        this.activity.display.cursor = this.activity.display.cursor.pressKey(23);
        this.activity.refreshDisplay();
    }
}
