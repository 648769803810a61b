package com.draverio.engineercal;

import android.content.Intent;
import android.view.View;

/**
 * Long press opens HistoryActivity.
 */
class OpenHistoryListener implements View.OnLongClickListener
{
    final FrameActivity activity;
    OpenHistoryListener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public boolean onLongClick(View v)
    {
        Intent myIntent = new Intent(v.getContext(), HistoryActivity.class);
        // Request code 3 comes back with this screen's result.
        activity.startActivityForResult(myIntent, 3);
        activity.refreshDisplay();
        return true;
    }
}
