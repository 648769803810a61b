/*
 * Single-choice listener for the angle dialog; it keeps its owning AngleTypeClickListener, and its
 * onClick does nothing with the chosen index.
 */
package com.draverio.engineercal;

import android.content.DialogInterface;

class AngleChoiceListener implements DialogInterface.OnClickListener {   
	final AngleTypeClickListener owner;

	AngleChoiceListener(AngleTypeClickListener owner) {
		this.owner = owner;
	}

	@Override
    public void onClick(DialogInterface dlg, int value) {
    }
}
