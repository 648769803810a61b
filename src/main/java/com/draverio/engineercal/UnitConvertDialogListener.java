package com.draverio.engineercal;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

/**
 * Long press opens the unit picker. The from-list holds every unit; the to-list holds only units
 * compatible with the current source.
 */
class UnitConvertDialogListener implements View.OnLongClickListener
{
    final FrameActivity activity;
    UnitConvertDialogListener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public boolean onLongClick(View v)
    {
        Dialog unitDialog = new Dialog(activity.context);
        unitDialog.setContentView(R.layout.unit_con_dialog);
        unitDialog.setTitle("Unit conversion..");
        activity.unitFromSpinner = (Spinner)unitDialog.findViewById(R.id.spinnerUnitFrom);
        activity.unitFromSpinner.setPrompt("Select Unit.");
        activity.unitToSpinner = (Spinner)unitDialog.findViewById(R.id.spinnerUnitTo);
        activity.unitToSpinner.setPrompt("Select Unit.");
        String unitsFrom[] = activity.unitInfo.getUnitNames();
        // Set before the listener and adapter are attached. The first selection callback, fired by
        // setup, then leaves the to-list and saved unitTo alone.
        activity.suppressUnitSelect = true;
        activity.unitFromSpinner.setOnItemSelectedListener(new UnitSpinnerSelectListener(this));
        ArrayAdapter<String> sadapFrom = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, unitsFrom);
        sadapFrom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity.unitFromSpinner.setAdapter(sadapFrom);
        // Restores the saved source unit.
        activity.unitFromSpinner.setSelection(activity.unitFrom);
        String unitsTo[] = activity.unitInfo.getCompatibleUnitNames(activity.unitFrom);
        ArrayAdapter<String> sadapTo = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, unitsTo);
        sadapTo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity.unitToSpinner.setAdapter(sadapTo);
        // unitTo indexes the compatible list, not getUnitNames.
        activity.unitToSpinner.setSelection(activity.unitTo);
        Button okButton = (Button)unitDialog.findViewById(R.id.buttonOk);
        // The OK listener receives the dialog so it can dismiss it.
        okButton.setOnClickListener(new UnitConvertOkListener(this, unitDialog));
        unitDialog.show();
        return true;
    }
}
