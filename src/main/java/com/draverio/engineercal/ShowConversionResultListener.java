package com.draverio.engineercal;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

/**
 * Converts the current result with the saved unit pair and shows both values.
 */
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
		// unitTo is a position within the source unit's category. Adding the category start gives
		// the global index: start 10 and unitTo 2 give 12.
		int categ = activity.unitInfo.getCategoryStart(activity.unitInfo.getCategory(activity.unitFrom));
        int indTo = activity.unitTo + categ;
        double result = activity.unitInfo.convert(activity.unitFrom, indTo, activity.view
				.equation.getResult().getValue());
        Dialog resultDiag = new Dialog(activity.context);
        resultDiag.setContentView(R.layout.unit_con_result_diag);
        resultDiag.setTitle("Unit conversion..");
        TextView text = (TextView)resultDiag.findViewById(R.id.TextViewOrg);
        String value = activity.view.formatValue(activity.view.equation.getResult().getValue());
        // Each line uses its own unit's format pattern, filled with the formatted value.
        text.setText(String.format(activity.unitInfo.getFormat(activity.unitFrom), value));
        text = (TextView)resultDiag.findViewById(R.id.TextViewCon);
        value = activity.view.formatValue(result);
        text.setText(String.format(activity.unitInfo.getFormat(indTo), value));
        resultDiag.show();
    }
}
