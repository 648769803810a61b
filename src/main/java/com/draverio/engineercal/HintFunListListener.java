/*
 * Returns the tapped function to the caller, tagged "fun" so it can be told apart from a variable
 * pick.
 */
package com.draverio.engineercal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class HintFunListListener implements AdapterView.OnItemClickListener {

  final HintListActivity activity;

  HintFunListListener(HintListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    Intent intent = new Intent();
    String funName = (String) activity.funNames.get(position);
    // The position is sent as a decimal string, so the third row yields "2".
    intent.putExtra("funIndex", "" + position);
    intent.putExtra("funName", funName);
    intent.putExtra("varFunCheck", "fun");
    activity.setResult(Activity.RESULT_OK, intent);
    activity.finish();
  }
}
