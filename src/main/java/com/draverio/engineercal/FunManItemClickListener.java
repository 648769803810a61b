/*
 * Shows the tapped saved function by passing its script, name and description to FunViewActivity,
 * for a result under request code 1.
 */
package com.draverio.engineercal;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class FunManItemClickListener implements AdapterView.OnItemClickListener {

  final FunManActivity activity;

  FunManItemClickListener(FunManActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView parent, View v, int index, long id) {
    Intent newIntent = new Intent(v.getContext(), FunViewActivity.class);
    // The tap position is used as an index into the history entries, so list row k must show entry
    // k; it is also kept on the activity for the result handler.
    activity.selectedIndex = index;
    newIntent.putExtra("functionScript", ((HistoryEntry) activity.functionFile.history.entries.get(activity.selectedIndex)).getScript());
    newIntent.putExtra("functionName", ((HistoryEntry) activity.functionFile.history.entries.get(activity.selectedIndex)).getName());
    newIntent.putExtra("functionDescript", ((HistoryEntry) activity.functionFile.history.entries.get(activity.selectedIndex)).getDescript());
    activity.startActivityForResult(newIntent, 1);
  }
}
