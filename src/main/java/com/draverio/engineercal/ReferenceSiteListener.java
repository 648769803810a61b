/*
 * Dialog button handler that copies the given EditText's text into the activity's referenceSite
 * field. It then saves that text under referenceSite in the default shared preferences. commit
 * writes synchronously, so the value is stored before onClick returns.
 */
package com.draverio.engineercal;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

class ReferenceSiteListener implements DialogInterface.OnClickListener
{
    private final EditText input;
    final FrameActivity activity;
    ReferenceSiteListener(FrameActivity activity, EditText input)
    {
        this.activity = activity;
        this.input = input;
    }
    public void onClick(DialogInterface dialog, int whichButton)
    {
        activity.referenceSite = input.getText().toString();
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("referenceSite", activity.referenceSite);
        prefsEditor.commit();
    }
}
