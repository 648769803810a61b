/*
 * Returns the tapped variable's name, tagged "var", and closes the list.
 */
package com.draverio.engineercal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class HintVarListListener implements AdapterView.OnItemClickListener {

  final HintListActivity activity;

  HintVarListListener(HintListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    Intent intent = new Intent();
    // The keys match those of the typed-input listener, so the caller handles a picked name and a
    // typed name alike.
    intent.putExtra("varName", (String) activity.varNames.get(position));
    intent.putExtra("varFunCheck", "var");
    activity.setResult(Activity.RESULT_OK, intent);

    activity.finish();
  }
}
