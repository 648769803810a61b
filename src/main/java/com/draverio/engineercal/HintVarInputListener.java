/*
 * Returns the variable name typed into the input box, tagged "var", and closes the list.
 */
package com.draverio.engineercal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class HintVarInputListener implements View.OnClickListener {

  final HintListActivity activity;

  HintVarInputListener(HintListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent();
    // The text is not checked, so an empty box returns an empty string.
    intent.putExtra("varName", activity.varNameInput.getText().toString());
    intent.putExtra("varFunCheck", "var");
    activity.setResult(Activity.RESULT_OK, intent);
    activity.finish();
  }
}
