package com.draverio.engineercal;

import android.view.View;

class KeyCode18LongClickListener implements View.OnLongClickListener {
    final FrameActivity activity;

     KeyCode18LongClickListener(FrameActivity activity) {
        this.activity = activity;
    }

    public boolean onLongClick(View view) {
        this.activity.calculator.state = this.activity.calculator.state.pressKey(18);
        this.activity.updateDisplay();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
