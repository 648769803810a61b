/*
 * Closes the view with RESULT_OK and no data Intent, so the caller learns only that it finished.
 */
package com.draverio.engineercal;

import android.app.Activity;
import android.view.View;

class FunAddViewDoneListener implements View.OnClickListener {

  final FunAddViewActivity activity;

  FunAddViewDoneListener(FunAddViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.setResult(Activity.RESULT_OK, null);
    activity.finish();
  }
}
