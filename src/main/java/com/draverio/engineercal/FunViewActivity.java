/*
 * Displays one saved function, rendered from the "functionScript" extra. Remove and Modify finish
 * with RESULT_OK and a manageAction of "remove" or "modify", which FunManActivity acts on.
 * Save-image and share are handled by listener objects that receive this activity. The name and
 * description extras are kept in fields alongside the script.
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

public class FunViewActivity extends Activity {
	String functionScript;
	String functionName;
	String functionDescript;
	FunView displayView;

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

		functionScript = getIntent().getStringExtra("functionScript");
		functionName = getIntent().getStringExtra("functionName");
		functionDescript = getIntent().getStringExtra("functionDescript");
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The preference is stored as a string, with "0" when it is unset; a non-numeric value
		// throws NumberFormatException.
		int textSize = Integer.valueOf(prefs.getString("textSize", "0"))
				.intValue();
		
		// Static layout must be set before parseLine and renderNodes for them to use this density
		// and size.
		EquationRenderer.setLayoutForWidth(this.getDensityDpi(),textSize);
		displayView.renderer.parseLine(functionScript);

		displayView.renderer.renderNodes(displayView.renderer.bigTextSize);
		// Requests a redraw so the view shows the new rendering.
		displayView.invalidate();

		Button mRemoveButton;
		mRemoveButton = (Button) findViewById(R.id.buttonRemove);
		mRemoveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("manageAction", "remove");
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		Button mModifyButton;
		mModifyButton = (Button) findViewById(R.id.buttonModify);
		mModifyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("manageAction", "modify");
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		CalcStorage saveFile = new CalcStorage(this);

		Button mSaveimgButton = (Button) findViewById(R.id.buttonImage);
		// These listeners get the activity itself, which gives them access to its fields and the
		// view.
		mSaveimgButton.setOnClickListener(new FunViewSaveImageListener(this));

		Button mShareButton = (Button) findViewById(R.id.buttonShare);
		mShareButton.setOnClickListener(new FunViewShareListener(this));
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
