/*
 * Lists the functions stored in the file named by the "filePath" extra and lets the user import
 * them one at a time. A picked entry is previewed in FunAddViewActivity under request code 1. On
 * RESULT_OK it is appended to the internal store, saved and removed from the in-memory list. The
 * adapter rows and scripts are rebuilt in the same order as the file's entries, so selectedIndex
 * addresses all three alike. The screen closes once no entries remain.
 */
package com.draverio.engineercal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class FunAddActivity extends Activity {

	private CalcStorage functionFile;
	private CalcHistory functionStore;

	private ArrayAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener = new FunAddItemClickListener(
			this);

	String filePath;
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
				// The internal store is loaded fresh on each import, so the new entry is appended
				// to what is currently saved.
				CalcStorage internalFile = new CalcStorage(this);
				internalFile.loadInternal();

				functionFile.history.entries.get(selectedIndex);
				boolean added;
				// add returns false when the store is full: the toast appears and the entry stays
				// in the list, so nothing is saved or removed.
				added=internalFile.history.add(((HistoryEntry) functionFile.history.entries
						.get(selectedIndex)).getName(),
						((HistoryEntry) functionFile.history.entries.get(selectedIndex))
								.getScript(),
						((HistoryEntry) functionFile.history.entries.get(selectedIndex))
								.getDescript());
				if (added == false)
				{
					Toast.makeText(FunAddActivity.this,
							"reached max save!!", Toast.LENGTH_SHORT).show();					
					break;
				}

				// The internal store is saved before the entry leaves the list. Only the in-memory
				// list changes; functionFile is not written here.
				internalFile.saveInternal();

				functionFile.history.entries.removeElementAt(selectedIndex);

				// The rows are rebuilt from the remaining entries so that row positions again
				// match entry indices.
				adapter.clear();
				scripts.clear();
				int count = 0;

				boolean hasEntry;
				hasEntry = functionFile.history.moveToFirst();
				if (hasEntry == true)
					functionFile.history.current().getName();
				while (hasEntry == true) {
					count++;
					adapter.add(functionFile.history.current().getName()
							+ "\n"
							+ functionFile.history.current()
									.getDescript());
					scripts.add(functionFile.history
							.current().getScript());

					hasEntry = functionFile.history.moveForward();
				}
				// Closes the screen after the last entry has been imported.
				if (count == 0) {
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

		filePath = getIntent().getStringExtra("filePath");

		scripts = new ArrayList();

		functionFile = new CalcStorage(this, filePath);
		functionStore = functionFile.history;

		functionFile.loadFrom(filePath);

		boolean hasEntry;
		hasEntry = functionFile.history.moveToFirst();
		if (hasEntry == true) {
			functionFile.history.current().getName();
			int count = 0;
			while (hasEntry == true) {
				count++;
				adapter.add(functionFile.history.current().getName()
						+ "\n"
						+ functionFile.history.current().getDescript());
				scripts.add(functionFile.history.current().getScript());

				hasEntry = functionFile.history.moveForward();
			}
			// With exactly one entry the list is skipped. selectedIndex keeps its default 0, which
			// matches that entry when the result comes back.
			if (count == 1) {
				Intent viewIntent = new Intent(this, FunAddViewActivity.class);
				viewIntent.putExtra("functionScript", (String) scripts.get(0));
				startActivityForResult(viewIntent, 1);			
			}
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
