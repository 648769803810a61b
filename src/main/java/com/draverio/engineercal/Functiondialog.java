/*
 * Collects a function name and description. Which layout is shown depends on the "actionModify"
 * extra. "1" shows the replace dialog, filled in from "funName" and "funDescript", with
 * save-as-new and replace buttons. Any other value shows the plain dialog with one save button.
 * The listener objects, each given this activity, carry out the actual submit.
 */
package com.draverio.engineercal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class Functiondialog extends Activity {

	/**
	 * Assigned in both branches, since both layouts use the same field ids.
	 */
	EditText nameEdit;
	EditText descriptionEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		String actionModify;
		actionModify = getIntent().getStringExtra("actionModify");

		// The extra must be present; only the exact string "1" selects the replace layout.
		if (actionModify.compareTo("1") == 0) {

			setContentView(R.layout.func_replace_dialog);

			nameEdit = (EditText) findViewById(R.id.functionName);
			descriptionEdit = (EditText) findViewById(R.id.functionDiscript);

			nameEdit.setText(getIntent().getStringExtra(
					"funName"));
			descriptionEdit.setText(getIntent().getStringExtra("funDescript"));

			Button mSaveButton;
			mSaveButton = (Button) findViewById(R.id.savetoNewItem);
			mSaveButton
					.setOnClickListener(new FunDialogSubmitListener(this));

			Button mReplaceButton;
			mReplaceButton = (Button) findViewById(R.id.replaceCurItem);
			mReplaceButton.setOnClickListener(new FunDialogEditListener(this));
		} else {
			setContentView(R.layout.func_dialog);

			nameEdit = (EditText) findViewById(R.id.functionName);
			descriptionEdit = (EditText) findViewById(R.id.functionDiscript);

			Button mSubmit;
			mSubmit = (Button) findViewById(R.id.savetoFile);
			mSubmit.setOnClickListener(new FunDialogSubmitAltListener(this));
		}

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
