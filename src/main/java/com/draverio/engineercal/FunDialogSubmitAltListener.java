/*
 * Returns the dialog's typed name and description, with actionIndex "0", under RESULT_OK, then
 * closes the dialog.
 */
package com.draverio.engineercal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class FunDialogSubmitAltListener implements View.OnClickListener {

  final Functiondialog dialog;

  FunDialogSubmitAltListener(Functiondialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    Intent intent = new Intent();
    intent.putExtra("funName", dialog.nameEdit.getText().toString());
    intent.putExtra("funDescript", dialog.descriptionEdit.getText().toString());
    // The action code is sent as the String "0", not as an int.
    intent.putExtra("actionIndex", "0");
    dialog.setResult(Activity.RESULT_OK, intent);
    dialog.finish();
  }
}
