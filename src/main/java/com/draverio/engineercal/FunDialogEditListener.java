/*
 * Returns the name and description typed into the dialog, with actionIndex "1", under RESULT_OK,
 * then closes the dialog.
 */
package com.draverio.engineercal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class FunDialogEditListener implements View.OnClickListener {

  final Functiondialog dialog;

  FunDialogEditListener(Functiondialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    Intent intent = new Intent();
    intent.putExtra("funName", dialog.nameEdit.getText().toString());
    intent.putExtra("funDescript", dialog.descriptionEdit.getText().toString());
    // The action code is a String, so the reader must use getStringExtra.
    intent.putExtra("actionIndex", "1");
    dialog.setResult(Activity.RESULT_OK, intent);
    dialog.finish();
  }
}
