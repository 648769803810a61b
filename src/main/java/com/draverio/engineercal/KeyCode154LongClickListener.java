package com.draverio.engineercal;

import android.view.View;

class KeyCode154LongClickListener implements View.OnLongClickListener {
    final FrameActivity activity;

     KeyCode154LongClickListener(FrameActivity activity) {
        this.activity = activity;
    }

    public boolean onLongClick(View view) {
        this.activity.calculator.state = this.activity.calculator.state.pressKey(154);
        this.activity.updateDisplay();
        // Returning false would let the view fire its click listener after this long press.
        return true;
    }
}
