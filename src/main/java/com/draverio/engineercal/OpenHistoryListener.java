/*
 * On a long press, starts HistoryActivity for a result under the activity's requestAnswer code and
 * redraws. It returns true, so the press is consumed and no click follows it.
 */
package com.draverio.engineercal;

import android.content.Intent;
import android.view.View;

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
        // The chosen entry comes back through the requestAnswer case of onActivityResult.
        activity.startActivityForResult(myIntent, activity.requestAnswer);
        activity.refreshDisplay();
        return true;
    }
}
