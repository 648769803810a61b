/*
 * Previews a function before it is imported. The script passed as "functionScript" is rendered
 * into a FunView. The shared function_view layout is reused with a single Save button, which
 * returns RESULT_OK. Leaving any other way returns the default cancelled result, so the caller
 * imports nothing.
 */
package com.draverio.engineercal;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class FunAddViewActivity extends Activity {
	private FunView displayView;

	/**
	 * Density of the default display, in dots per inch.
	 */
	public int getDensityDpi() {
		DisplayMetrics metrics = new DisplayMetrics();

		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.function_view);

		displayView = (FunView) findViewById(R.id.display);

		String functionScript;
		functionScript = getIntent().getStringExtra("functionScript");

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// The preference is stored as a string and parsed here, with "0" when it is unset; a
		// non-numeric value throws NumberFormatException.
		int textSize = Integer.valueOf(prefs.getString("textSize", "0")).intValue();
		// Layout is set statically before parsing and rendering so that both use this density and
		// text size.
		EquationRenderer.setLayoutForWidth(getDensityDpi(),textSize);
		displayView.renderer.parseLine(functionScript);

		displayView.renderer.renderNodes(displayView.renderer.bigTextSize);
		// Requests a redraw so the view picks up the newly rendered bitmaps.
		displayView.invalidate();

		Button mSaveButton;
		// The function_view layout is reused: the remove button becomes Save, and the modify, share
		// and image buttons are hidden.
		mSaveButton = (Button) findViewById(R.id.buttonRemove);
		mSaveButton.setText("Save");
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// FunAddActivity checks only the result code; the "save" action is informational.
				intent.putExtra("manageAction", "save");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		Button mHiddenButton = (Button) findViewById(R.id.buttonShare);
		mHiddenButton.setVisibility(View.INVISIBLE);
		mHiddenButton = (Button) findViewById(R.id.buttonImage);
		mHiddenButton.setVisibility(View.INVISIBLE);
		findViewById(R.id.buttonModify).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
}
