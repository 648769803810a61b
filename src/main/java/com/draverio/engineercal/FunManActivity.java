/*
 * Lists the functions in the internal store and handles the viewer's result under request code 1.
 * "remove" deletes the entry at selectedIndex, saves the store, then reloads it and rebuilds the
 * rows. "modify" passes selectedIndex back to this screen's caller and closes. Adapter rows and
 * scripts are kept in the store's entry order, so one index serves both.
 */
package com.draverio.engineercal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class FunManActivity extends Activity {

	CalcStorage functionFile;
	private CalcHistory functionStore;

	private ArrayAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener = new FunManItemClickListener(
			this);

	/**
	 * Scripts in the same order as the adapter rows.
	 */
	ArrayList scripts;
	int selectedIndex;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				String manageType;

				// The result intent is expected to carry manageAction; other values are ignored.
				manageType = data.getStringExtra("manageAction");

				if (manageType.compareTo("remove") == 0) {
					functionFile.history.entries
							.removeElementAt(selectedIndex);
					// The store is saved, cleared and loaded again, so the rebuilt list shows
					// exactly what was written.
					functionFile.saveInternal();
					functionFile.history.clear();

					adapter.clear();
					scripts.clear();

					functionFile.loadInternal();

					int count = 0;

					boolean hasEntry;
					hasEntry = functionFile.history.moveToFirst();
					if (hasEntry == true)
						functionFile.history.current().getName();
					while (hasEntry == true) {
						count++;

						adapter.add(functionFile.history.current().getName()
								+ "\n"
								+ functionFile.history.current().getDescript());
						scripts.add(functionFile.history.current()
								.getScript());

						hasEntry = functionFile.history.moveForward();
					}

				} else if (manageType.compareTo("modify") == 0) {
					Intent intent = new Intent();
					// The index is sent as a decimal string, for example "2".
					intent.putExtra("modActionIdx", "" + selectedIndex);
					setResult(RESULT_OK, intent);

					finish();
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.function_manage);

		adapter = new ArrayAdapter<String>(this, R.layout.device_name);

		ListView functionListView = (ListView) findViewById(R.id.function_name);
		functionListView.setAdapter(adapter);
		functionListView.setOnItemClickListener(itemClickListener);

		scripts = new ArrayList();

		functionFile = new CalcStorage(this);
		functionStore = functionFile.history;

		functionFile.loadInternal();

		int count = 0;
		boolean hasEntry;
		hasEntry = functionFile.history.moveToFirst();
		if (hasEntry == true)
			functionFile.history.current().getName();
		while (hasEntry == true) {
			count++;
			adapter.add(functionFile.history.current().getName() + "\n"
					+ functionFile.history.current().getDescript());

			scripts.add(functionFile.history.current().getScript());

			hasEntry = functionFile.history.moveForward();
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
