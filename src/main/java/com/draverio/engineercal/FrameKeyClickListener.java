package com.draverio.engineercal;

import android.view.View;

class FrameKeyClickListener implements View.OnClickListener {

  final FrameActivity activity;

  FrameKeyClickListener(FrameActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View button) {
    // pressKey returns the renderer to use next, so the field must be reassigned before refresh
    // draws it.
    activity.display.cursor = activity.display.cursor.pressKey(152);
    activity.refreshDisplay();
    EquationRenderer.derivativeEntered = true;
    activity.diffButton.setSubText("t");
    activity.diffTButton.setVisibility(View.VISIBLE);
    activity.diffTButton.setWidth(activity.rightText.getWidth());
  }
}
