package com.draverio.engineercal;

import android.view.View;

class KeyCode2ClickListener implements View.OnClickListener {
    final FrameActivity activity;

     KeyCode2ClickListener(FrameActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // Store the returned state first, because refreshDisplay redraws from whatever it holds.
        this.activity.display.cursor = this.activity.display.cursor.moveCursor(2);
        this.activity.refreshDisplay();
    }
}
