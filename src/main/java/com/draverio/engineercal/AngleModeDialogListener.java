/*
 * Applies the angle unit picked in a choice dialog. It saves the list's checked position under
 * SET_DEG in the PrefName preferences and closes the dialog. It then sets the same index as the
 * equation's angleUnit and shows the matching angleUnits label in rightText.
 */
package com.draverio.engineercal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ListView;

class AngleModeDialogListener implements DialogInterface.OnClickListener
{
    final FrameActivity activity;
    AngleModeDialogListener(FrameActivity activity)
    {
        this.activity = activity;
    }
    public void onClick(DialogInterface dialog, int item)
    {
        final AlertDialog angle_dialog = (AlertDialog)dialog;
        final ListView lView = angle_dialog.getListView();
        // The list's checked position is read rather than the item argument, so one number serves
        // as the saved value, the angleUnit and the label index.
        final int checkedItem = lView.getCheckedItemPosition();
        SharedPreferences settings = activity.getSharedPreferences("PrefName", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("SET_DEG", ""+checkedItem);
        editor.commit();
        dialog.dismiss();
        activity.display.equation.angleUnit = checkedItem;
        activity.rightText.setText(activity.angleUnits[checkedItem]);
    }
}
