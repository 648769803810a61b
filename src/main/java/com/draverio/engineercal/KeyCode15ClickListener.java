package com.draverio.engineercal;

import android.view.View;

class KeyCode15ClickListener implements View.OnClickListener {
    final FrameActivity activity;

     KeyCode15ClickListener(FrameActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // The result replaces the state; discarding it would lose this key press.
        this.activity.calculator.state = this.activity.calculator.state.pressKey(15);
        this.activity.updateDisplay();
    }
}
