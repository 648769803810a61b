package com.draverio.engineercal;

import android.view.View;

class FrameShowPanelClickListener implements View.OnClickListener {
	final FrameActivity activity;
	
	FrameShowPanelClickListener(FrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// 151 is entered and redrawn before the variable panel is shown.
		activity.engine.equation = activity.engine.equation.input(151);
		activity.refresh();
		
		// flagB is static, so setting it applies to every EquationNode at once.
		EquationNode.flagB = true;
		activity.variablePanel.select("x");
		activity.variableLabel.setVisibility(View.VISIBLE);
		// The label is sized to match the display width.
		activity.variableLabel.setWidth(activity.display.getWidth());
	}
}
