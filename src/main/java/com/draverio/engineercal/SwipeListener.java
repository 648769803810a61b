/*
 * Turns a horizontal fling into a panel change and ignores mostly vertical or short ones.
 */
package com.draverio.engineercal;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SwipeListener extends GestureDetector.SimpleOnGestureListener {

  final PanelSwitcher switcher;

  SwipeListener(PanelSwitcher switcher) {
    this.switcher = switcher;
  }

  @Override 
  public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) { 
    boolean moved = false;
    int dX = (int) (e2.getX() - e1.getX());

    // Both tests must pass. For dX = -100, vX = -800 and vY = 200, the swipe is leftward, so
    // showNext runs.
    if ((Math.abs(dX) > 60) && (Math.abs(vX) > Math.abs(vY))) {
      if (vX > 0) {
        switcher.showPrevious();
      } else {
        switcher.showNext();
      }

      moved = true;
    }

    // True marks the fling as handled only when a panel changed.
    return moved; 
  } 
}
