/*
 * On a click, converts the current result from the saved source unit to the saved target unit and
 * shows both values in a result dialog. Each value is formatted by the display, then placed into
 * its own unit's format string.
 */
package com.draverio.engineercal;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

class ShowConversionResultListener implements View.OnClickListener
{
    final FrameActivity activity;
    ShowConversionResultListener(FrameActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onClick(View v)
    {
		// unitConTo is a position within the source unit's category. Adding the category start gives
		// the global index: start 10 and unitConTo 2 give 12.
		int categoryStart = activity.unitTable.findFirstUnitOfCategory(activity.unitTable.getCategory(activity.unitConFrom));
        int toIndex = activity.unitConTo + categoryStart;
        // The result is evaluated here for the conversion and again below for the original value
        // that is shown.
        double result = activity.unitTable.convert(activity.unitConFrom, toIndex, activity.display
				.equation.getResult().evaluate());
        Dialog resultDiag = new Dialog(activity.context);
        resultDiag.setContentView(R.layout.unit_con_result_diag);
        resultDiag.setTitle("Unit conversion..");
        TextView text = (TextView)resultDiag.findViewById(R.id.TextViewOrg);
        String value = activity.display.formatValue(activity.display.equation.getResult().evaluate());
        text.setText(String.format(activity.unitTable.getFormat(activity.unitConFrom), value));
        text = (TextView)resultDiag.findViewById(R.id.TextViewCon);
        value = activity.display.formatValue(result);
        text.setText(String.format(activity.unitTable.getFormat(toIndex), value));
        resultDiag.show();
    }
}
