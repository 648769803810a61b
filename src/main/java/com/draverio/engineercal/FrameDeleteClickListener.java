/*
 * On click, inserts the derivative variable "t" at the display cursor and redraws.
 */
package com.draverio.engineercal;

import android.view.View;

class FrameDeleteClickListener implements View.OnClickListener {

  final FrameActivity activity;

  FrameDeleteClickListener(FrameActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View button) {
    // The call returns the cursor to keep, so it must be stored before refreshDisplay draws.
    activity.display.cursor = activity.display.cursor.insertDerivativeVariable("t");
    activity.refreshDisplay();
  }
}
