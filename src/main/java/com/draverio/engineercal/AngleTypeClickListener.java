/*
 * Opens a dialog for picking the angle unit. It reads the stored mode from preferences, preselects
 * that entry among DEG, RAD and GRAD, and hands the Ok press to AngleModeListener.
 */
package com.draverio.engineercal;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;

class AngleTypeClickListener implements View.OnClickListener {
	final FrameActivity activity;

	AngleTypeClickListener(FrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        final SharedPreferences sharedPref = activity.getSharedPreferences("PrefName", 0);

        String strDeg = sharedPref.getString("SET_DEG", "0");
        // The stored string must parse as an integer, or Integer.valueOf throws
        // NumberFormatException. The result is the checked index into items, so "1" preselects
        // RAD.
        int angleMode = Integer.valueOf(strDeg);

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
        dlgAlert.setTitle(R.string.angleType);
        String items[] = new String[] {"DEG","RAD","GRAD"};
        /* OnClickListener 의 which 에 현재 선택한 항목에 대한 index 가 전송된다
         * 처음 파라미터는 출력될 문자열을 포함하는 배열 */
        dlgAlert.setSingleChoiceItems(items, angleMode, new AngleChoiceListener(this));
        dlgAlert.setPositiveButton("Ok", new AngleModeListener(this));
        dlgAlert.show();
	}
}
