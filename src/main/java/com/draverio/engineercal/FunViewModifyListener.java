/*
 * Returns "manageAction" = "modify" under RESULT_OK and closes the view.
 */
package com.draverio.engineercal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class FunViewModifyListener implements View.OnClickListener {

  final FunViewActivity activity;

  FunViewModifyListener(FunViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    Intent intent = new Intent();
    // Only the action travels back; which entry it applies to must already be known to the caller.
    intent.putExtra("manageAction", "modify");
    activity.setResult(Activity.RESULT_OK, intent);
    activity.finish();
  }
}
