/*
 * Returns the typed name and description with actionIndex "0" under RESULT_OK, then closes the
 * dialog.
 */
package com.draverio.engineercal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class FunDialogSubmitListener implements View.OnClickListener {

  final Functiondialog dialog;

  FunDialogSubmitListener(Functiondialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    Intent intent = new Intent();
    intent.putExtra("funName", dialog.nameEdit.getText().toString());
    intent.putExtra("funDescript", dialog.descriptionEdit.getText().toString());
    // The code is a String, so the caller reads it with getStringExtra.
    intent.putExtra("actionIndex", "0");
    dialog.setResult(Activity.RESULT_OK, intent);
    dialog.finish();
  }
}
