/*
 * Saves and applies the angle unit chosen in a choice dialog, reaching the activity through its
 * AngleTypeClickListener host. The stored string, the equation's angleUnit and the rightText label
 * all come from the same checked position.
 */
package com.draverio.engineercal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ListView;

class AngleModeListener implements DialogInterface.OnClickListener
{
	final AngleTypeClickListener host;
	AngleModeListener(AngleTypeClickListener host)
	{
		this.host = host;
	}
	public void onClick(DialogInterface dialog, int item)
	{
		final AlertDialog angle_dialog = (AlertDialog)dialog;
		final ListView lView = angle_dialog.getListView();
		// The checked row, not the clicked item argument, gives the mode; it also indexes
		// angleUnits.
		final int checkedItem = lView.getCheckedItemPosition();
		SharedPreferences settings = host.activity.getSharedPreferences("PrefName", 0);
		SharedPreferences.Editor editor = settings.edit();
		// The position is stored as a decimal string, so position 2 is saved as "2" and must be
		// parsed back when read.
		editor.putString("SET_DEG", ""+checkedItem);
		editor.commit();
		dialog.dismiss();
		host.activity.display.equation.angleUnit = checkedItem;
		host.activity.rightText.setText(host.activity.angleUnits[checkedItem]);
	}
}
