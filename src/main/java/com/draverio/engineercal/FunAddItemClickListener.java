/*
 * Opens FunAddViewActivity with the script at the tapped position, for a result under request code
 * 1.
 */
package com.draverio.engineercal;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class FunAddItemClickListener implements AdapterView.OnItemClickListener {

  final FunAddActivity activity;

  FunAddItemClickListener(FunAddActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView parent, View v, int index, long id) {
    Intent newIntent = new Intent(v.getContext(), FunAddViewActivity.class);
    // The position is stored on the activity before launch, so it is still there when the result
    // comes back.
    activity.selectedIndex = index;
    newIntent.putExtra("functionScript", (String) activity.scripts.get(index));
    activity.startActivityForResult(newIntent, 1);
  }
}
