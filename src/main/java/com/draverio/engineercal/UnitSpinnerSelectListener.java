/*
 * Reacts to a new choice in the source-unit spinner. It fills the to-spinner with the units in the
 * chosen unit's category and selects the first of them. The first callback after the dialog is
 * built is skipped once, through skipUnitSelection.
 */
package com.draverio.engineercal;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

class UnitSpinnerSelectListener implements AdapterView.OnItemSelectedListener
{
    final UnitConvertDialogListener dialogListener;
    UnitSpinnerSelectListener(UnitConvertDialogListener dialogListener)
    {
        this.dialogListener = dialogListener;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        if(dialogListener.activity.skipUnitSelection)
        {
            // The flag is cleared here, so only one callback is skipped and every later choice
            // refills the list.
            dialogListener.activity.skipUnitSelection = false;
            return;
        }
        String unitsTo[] = dialogListener.activity.unitTable.getNamesInSameCategory(pos);
        ArrayAdapter<String> toAdapter = new ArrayAdapter<String>(dialogListener.activity,
				android.R.layout.simple_spinner_item, unitsTo);
        toAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dialogListener.activity.spinnerTo.setAdapter(toAdapter);
        // Position 0 is chosen because the old target position indexed another category's list.
        dialogListener.activity.spinnerTo.setSelection(0);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
