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
    UnitConvertOkListener(UnitConvertDialogListener activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        // Both values are positions: unitFrom in the full list, unitTo in the compatible list.
        activity.activity.unitFrom = activity.activity.unitFromSpinner.getSelectedItemPosition();
        activity.activity.unitTo = activity.activity.unitToSpinner.getSelectedItemPosition();
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(activity.activity.getApplicationContext());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Stored as strings in the default preferences, unlike the angle mode, which uses
        // "PrefName".
        prefsEditor.putString("unitConFrom", ""+activity.activity.unitFrom);
        prefsEditor.putString("unitConTo", ""+activity.activity.unitTo);
        prefsEditor.commit();
		// Same mapping as ShowConversionResultListener: the category start plus the to-position
		// gives the target index.
		int categ = activity.activity.unitInfo.getCategoryStart(activity.activity.unitInfo.getCategory(activity.activity
				.unitFrom));
        int indTo = activity.activity.unitTo + categ;
        double result = activity.activity.unitInfo.convert(activity.activity.unitFrom, indTo, activity.activity
				.view.equation.getResult().getValue());
        Dialog unitDiag = new Dialog(activity.activity.context);
        unitDiag.setContentView(R.layout.unit_con_result_diag);
        unitDiag.setTitle("Unit conversion..");
        TextView text = (TextView)unitDiag.findViewById(R.id.TextViewOrg);
        // The original value uses the source unit's format; the converted value uses the target's.
        String value = activity.activity.view.formatValue(activity.activity.view.equation.getResult().getValue());
        text.setText(String.format(activity.activity.unitInfo.getFormat(activity.activity.unitFrom), value));
        text = (TextView)unitDiag.findViewById(R.id.TextViewCon);
        value = activity.activity.view.formatValue(result);
        text.setText(String.format(activity.activity.unitInfo.getFormat(indTo), value));
        unitDiag.show();
    }
}
