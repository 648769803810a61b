/*
 * On a long press, builds and shows the unit conversion dialog. The from-spinner lists every unit
 * name and starts at the saved unitConFrom. The to-spinner lists the units in that unit's category
 * and starts at the saved unitConTo. UnitSpinnerSelectListener refills the to-list when the source
 * changes, and UnitConvertOkListener saves both choices and shows the result. The spinners are
 * stored on the activity so both listeners can read them.
 */
package com.draverio.engineercal;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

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
        activity.spinnerFrom = (Spinner)unitDialog.findViewById(R.id.spinnerUnitFrom);
        activity.spinnerFrom.setPrompt("Select Unit.");
        activity.spinnerTo = (Spinner)unitDialog.findViewById(R.id.spinnerUnitTo);
        activity.spinnerTo.setPrompt("Select Unit.");
        String unitsFrom[] = activity.unitTable.getUnitNames();
        // Set before the listener and adapter are attached. The first selection callback, fired by
        // setup, then leaves the to-list and saved unitConTo alone.
        activity.skipUnitSelection = true;
        activity.spinnerFrom.setOnItemSelectedListener(new UnitSpinnerSelectListener(this));
        ArrayAdapter<String> fromAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, unitsFrom);
        fromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity.spinnerFrom.setAdapter(fromAdapter);
        activity.spinnerFrom.setSelection(activity.unitConFrom);
        // This list is built from the saved source unit, not a later spinner choice, so it matches
        // the from-selection set just above.
        String unitsTo[] = activity.unitTable.getNamesInSameCategory(activity.unitConFrom);
        ArrayAdapter<String> toAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, unitsTo);
        toAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity.spinnerTo.setAdapter(toAdapter);
        // unitConTo indexes the compatible list, not getUnitNames.
        activity.spinnerTo.setSelection(activity.unitConTo);
        Button okButton = (Button)unitDialog.findViewById(R.id.buttonOk);
        okButton.setOnClickListener(new UnitConvertOkListener(this, unitDialog));
        unitDialog.show();
        return true;
    }
}
