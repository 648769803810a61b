/*
 * Shows a help overlay with no title bar and closes on the first touch.
 */
package com.draverio.engineercal;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

public class HelpTansparentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_trans_activity);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event closes the overlay.
		finish();
		return true;
	}
}
