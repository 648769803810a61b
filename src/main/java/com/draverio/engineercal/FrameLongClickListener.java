/*
 * On a long press, inserts the derivative variable "t" at the display cursor and redraws the
 * display.
 */
package com.draverio.engineercal;

import android.view.View;

class FrameLongClickListener implements View.OnLongClickListener {

  final FrameActivity activity;

  FrameLongClickListener(FrameActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onLongClick(View button) {
    activity.display.cursor = activity.display.cursor.insertDerivativeVariable("t");
    activity.refreshDisplay();
    // Returning true consumes the long press, so no ordinary click follows it.
    return true;
  }
}
