package com.draverio.engineercal;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

/**
 * Saves both spinner positions, then shows the conversion of the current result.
 */
class UnitConvertOkListener implements View.OnClickListener
{
    private final Dialog dialog;
    final UnitConvertDialogListener activity;
    UnitConvertOkListener(UnitConvertDialogListener dialogListener, Dialog dialog)
    {
        this.activity = dialogListener;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        // Both values are positions: unitConFrom in the full list, unitConTo in the compatible list.
        activity.activity.unitConFrom = activity.activity.spinnerFrom.getSelectedItemPosition();
        activity.activity.unitConTo = activity.activity.spinnerTo.getSelectedItemPosition();
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(activity.activity.getApplicationContext());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Stored as strings in the default preferences, unlike the angle mode, which uses
        // "PrefName".
        prefsEditor.putString("unitConFrom", ""+activity.activity.unitConFrom);
        prefsEditor.putString("unitConTo", ""+activity.activity.unitConTo);
        prefsEditor.commit();
		// Same mapping as ShowConversionResultListener: the category start plus the to-position
		// gives the target index.
		int categoryStart = activity.activity.displayHelper.findFirstUnitOfCategory(activity.activity.displayHelper.getCategory(activity.activity
				.unitConFrom));
        int toIndex = activity.activity.unitConTo + categoryStart;
        double result = activity.activity.displayHelper.convert(activity.activity.unitConFrom, toIndex, activity.activity
				.display.equation.getResult().evaluate());
        Dialog unitDiag = new Dialog(activity.activity.context);
        unitDiag.setContentView(R.layout.unit_con_result_diag);
        unitDiag.setTitle("Unit conversion..");
        TextView text = (TextView)unitDiag.findViewById(R.id.TextViewOrg);
        // The original value uses the source unit's format; the converted value uses the target's.
        String value = activity.activity.display.formatValue(activity.activity.display.equation.getResult().evaluate());
        text.setText(String.format(activity.activity.displayHelper.getFormat(activity.activity.unitConFrom), value));
        text = (TextView)unitDiag.findViewById(R.id.TextViewCon);
        value = activity.activity.display.formatValue(result);
        text.setText(String.format(activity.activity.displayHelper.getFormat(toIndex), value));
        unitDiag.show();
    }
}
