/*
 * When OK is pressed in the conversion dialog, closes it and reads both spinner positions. It
 * saves them as strings in the default preferences, then shows the current result converted
 * between the chosen units in a new dialog. The conversion and display repeat the steps of
 * ShowConversionResultListener.
 */
package com.draverio.engineercal;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

class UnitConvertOkListener implements View.OnClickListener
{
    private final Dialog dialog;
    final UnitConvertDialogListener dialogListener;
    UnitConvertOkListener(UnitConvertDialogListener dialogListener, Dialog dialog)
    {
        this.dialogListener = dialogListener;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        // Both values are positions: unitConFrom in the full list, unitConTo in the compatible list.
        dialogListener.activity.unitConFrom = dialogListener.activity.spinnerFrom.getSelectedItemPosition();
        dialogListener.activity.unitConTo = dialogListener.activity.spinnerTo.getSelectedItemPosition();
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(dialogListener.activity.getApplicationContext());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Positions are saved as decimal strings, so position 3 is stored as "3".
        prefsEditor.putString("unitConFrom", ""+dialogListener.activity.unitConFrom);
        prefsEditor.putString("unitConTo", ""+dialogListener.activity.unitConTo);
        prefsEditor.commit();
		// The target's global index is the start of the source's category plus unitConTo; a start
		// of 4 and position 1 give unit 5.
		int categoryStart = dialogListener.activity.unitTable.findFirstUnitOfCategory(dialogListener.activity.unitTable.getCategory(dialogListener.activity
				.unitConFrom));
        int toIndex = dialogListener.activity.unitConTo + categoryStart;
        // The number converted is the equation's current result; it is evaluated again below for
        // the original value shown.
        double result = dialogListener.activity.unitTable.convert(dialogListener.activity.unitConFrom, toIndex, dialogListener.activity
				.display.equation.getResult().evaluate());
        Dialog unitDiag = new Dialog(dialogListener.activity.context);
        unitDiag.setContentView(R.layout.unit_con_result_diag);
        unitDiag.setTitle("Unit conversion..");
        TextView text = (TextView)unitDiag.findViewById(R.id.TextViewOrg);
        // Each value is formatted by the display first, then placed into its unit's format string.
        String value = dialogListener.activity.display.formatValue(dialogListener.activity.display.equation.getResult().evaluate());
        text.setText(String.format(dialogListener.activity.unitTable.getFormat(dialogListener.activity.unitConFrom), value));
        text = (TextView)unitDiag.findViewById(R.id.TextViewCon);
        value = dialogListener.activity.display.formatValue(result);
        text.setText(String.format(dialogListener.activity.unitTable.getFormat(toIndex), value));
        unitDiag.show();
    }
}
