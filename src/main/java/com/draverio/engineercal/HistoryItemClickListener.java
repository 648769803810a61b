/*
 * Returns the tapped history item's text as "ansValue" under RESULT_OK and closes the list.
 */
package com.draverio.engineercal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class HistoryItemClickListener implements AdapterView.OnItemClickListener {

  final HistoryActivity activity;

  HistoryItemClickListener(HistoryActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int index, long id) {
    Intent intent = new Intent();
    // The position is kept on the activity and also picks the text from historyNames, so both must
    // share one order.
    activity.selectedIndex = index;
    intent.putExtra("ansValue", (String) activity.historyNames.get(index));
    activity.setResult(Activity.RESULT_OK, intent);
    activity.finish();
  }
}
