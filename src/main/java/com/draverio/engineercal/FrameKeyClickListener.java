package com.draverio.engineercal;

import android.view.View;

class FrameKeyClickListener implements View.OnClickListener {

  final FrameActivity activity;

  FrameKeyClickListener(FrameActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View button) {
    // insertKey returns the renderer to use next, so the field must be reassigned before refresh
    // draws it.
    activity.display.renderer = activity.display.renderer.insertKey(152);
    activity.refresh();
    EquationRenderer.flagC = true;
    activity.input.appendText("t");
    activity.cursorView.setVisibility(View.VISIBLE);
    activity.cursorView.setWidth(activity.anchorView.getWidth());
  }
}
