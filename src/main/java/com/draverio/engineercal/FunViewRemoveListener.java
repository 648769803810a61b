/*
 * Returns "manageAction" = "remove" under RESULT_OK and closes the view.
 */
package com.draverio.engineercal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class FunViewRemoveListener implements View.OnClickListener {

  final FunViewActivity activity;

  FunViewRemoveListener(FunViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    Intent intent = new Intent();
    // The Intent names no entry, so the caller must already hold the index of the entry to remove.
    intent.putExtra("manageAction", "remove");
    activity.setResult(Activity.RESULT_OK, intent);
    activity.finish();
  }
}
