/*
 * Drives FrameActivity under Robolectric through the screens it opens beside the keypad: history
 * recall, saving, picking, managing, drawing, sharing and importing functions, the unit conversion
 * dialog, settings and help. Tests press views by id, then use open() to build the screen the
 * activity started for a result, act on it, and use back() to hand its result back, so open, act
 * and back must run in that order. Saved functions are written through CalcStorage before main()
 * when the activity must load them. Checks read the equation's markup, freshly loaded storage, and
 * Robolectric's records of toasts, dialogs and started intents.
 */
package com.draverio.engineercal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecondaryScreensTest {
	/**
	 * Markup script used as saved-function content; its last segment holds the text 2, which
	 * becomes 28 once eight is typed after loading it.
	 */
	static final String R_TIMES_2 = "<line><1>R</1><0></0><34></34><0>2</0></line>";
	/**
	 * Set by main(); keys, calc, menu, choose and sent all read it, so main() must run before
	 * them.
	 */
	FrameActivity a;

	@Before
	public void quietStart() {
		// commit() writes synchronously, so both strings are stored before any test's main()
		// builds the activity.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("donotShowHelpSlide", "1").putString("initPanelCount", "3").commit();
	}

	FrameActivity main(Intent i) {
		// setup() takes the activity through create, start and resume; tests pass a null Intent
		// for a plain launch.
		return a = Robolectric.buildActivity(FrameActivity.class, i).setup().get();
	}

	void idle() {
		// Runs tasks posted to the main looper, such as work handed back from the calculation
		// thread or spinner selection callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void keys(int... ids) {
		// Each click runs its handler synchronously, in the order given; an id missing from the
		// layout gives a NullPointerException.
		for (int id : ids) a.findViewById(id).performClick();
	}

	// "=" evaluates on the calculation thread: wait (bounded) until its result is in and the run has ended.
	void calc(double v) throws InterruptedException {
		keys(R.id.eqlB);
		// Polls at most 500 times, 10 ms apart (about 5 s), until input is no longer awaited and
		// the result equals v exactly; a result only within 1e-9 of v runs the whole wait before
		// the assertion passes.
		for (int i = 0; i < 500 && (a.display.awaitingVariableInput || a.display.equation.getResult().evaluate() != v); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(v, a.display.equation.getResult().evaluate(), 1e-9);
	}

	void menu(int id) {
		RoboMenu m = new RoboMenu(a);
		// The menu must be filled first so that findItem can resolve the id; an unknown id gives
		// null to onOptionsItemSelected.
		a.onCreateOptionsMenu(m);
		a.onOptionsItemSelected(m.findItem(id));
	}

	void choose(int item) { // the "Function save and selection." dialog of funTitleB
		a.findViewById(R.id.funTitleB).performClick();
		// In these tests item 0 leads to HintListActivity and item 1 to Functiondialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	// The screen that `from` started for a result, built from that Intent.
	<T extends Activity> T open(Activity from, Class<T> c) {
		// Takes the oldest start-for-result recorded for `from` and removes it, so repeated calls
		// walk through the starts in order.
		Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(c.getName(), i.getComponent().getClassName());
		// Built from the very Intent that was sent, so back() can pass screen.getIntent() to
		// identify the request.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	void back(Activity to, Activity screen) {
		// receiveResult matches the Intent to the pending request to recover its request code,
		// then delivers the result to `to`'s onActivityResult.
		shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	void saved(String... nameScripts) {
		CalcStorage s = new CalcStorage(RuntimeEnvironment.getApplication());
		// Arguments come in name/script pairs; the description is "d" plus the pair's array index,
		// giving d0, d2, d4 and so on.
		for (int i = 0; i < nameScripts.length; i += 2) s.history.add(nameScripts[i], nameScripts[i + 1], "d" + i);
		// Persisted at once, so an activity built afterwards, or a storage reloaded later, sees
		// these entries.
		s.saveInternal();
	}

	String entry(CalcHistory h, int i) {
		HistoryEntry e = (HistoryEntry) h.entries.get(i);
		return e.getName() + "|" + e.getScript() + "|" + e.getDescript();
	}

	// External storage as on a device with the card in (Android/data there) or without it.
	File storage(boolean mounted) {
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
		File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), mounted ? "sdcard" : "absent");
		if (mounted) new File(root, "Android/data").mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		// The app folder itself is not created here, so a test can check that the code under test
		// makes it.
		return new File(root, "Android/data/com.draverio.engineercal");
	}

	CalcHistory sent(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Reads back the file the share points to, so the test depends on the Uri path being a
		// plain file path.
		return new CalcStorage(a, uri.getPath()).history;
	}

	@Test
	public void historyRecallTypesTheNewestResultAndGrowsPast99() throws Exception {
		HistoryStore store = new HistoryStore(RuntimeEnvironment.getApplication());
		// Entries named 0 to 98 with empty scripts; with the new result the list must reach 100,
		// newest first, so "98" moves to position 1.
		for (int i = 0; i < 99; i++) store.history.add("" + i, "", "");
		store.save();
		main(null);
		keys(R.id.oneB, R.id.plusB, R.id.twoB);
		calc(3);
		keys(R.id.crlB);
		// The long press starts HistoryActivity for a result; open() below picks that start up.
		a.findViewById(R.id.ansB).performLongClick();
		HistoryActivity h = open(a, HistoryActivity.class);
		ListView list = h.findViewById(R.id.function_name);
		assertEquals(100, list.getCount());
		assertEquals("3.0", list.getItemAtPosition(0));
		assertEquals("98", list.getItemAtPosition(1));
		shadowOf(list).performItemClick(0);
		back(a, h);
		// Recalling the first row types "3.0" into a fresh equation as one number segment.
		assertEquals("<line><0>3.0</0></line>", a.display.equation.toMarkup());
	}

	@Test
	public void saveAsFunctionStoresMarkupAndKeepsFunctionsAddedMeanwhile() {
		main(null);
		keys(R.id.sevenB, R.id.plusB, R.id.twoB);
		saved("imported", R_TIMES_2); // e.g. by FunAddActivity after FrameActivity loaded its list
		choose(1);
		Functiondialog d = open(a, Functiondialog.class);
		((EditText) d.findViewById(R.id.functionDiscript)).setText("nine");
		d.findViewById(R.id.savetoFile).performClick(); // the name is left empty: saved as given
		back(a, d);
		// Reloading from storage proves the save merged with what was on disk: "imported" stays
		// first and the new entry, with its empty name, follows.
		CalcHistory h = new CalcStorage(a).history;
		assertEquals(2, h.entries.size());
		assertEquals("imported|" + R_TIMES_2 + "|d0", entry(h, 0));
		assertEquals("|" + a.display.equation.toMarkup() + "|nine", entry(h, 1));
	}

	@Test
	public void hintListInsertsPickedVariableTypedNameAndSavedFunction() {
		saved("area", R_TIMES_2);
		main(null);
		keys(R.id.diffB, R.id.rightB); // d/dt, caret in its body: the list offers "t"
		choose(0);
		HintListActivity h = open(a, HintListActivity.class);
		ListView vars = h.findViewById(R.id.paired_devices);
		// Three rows are offered here, and "t" is the third of them.
		assertEquals(3, vars.getCount());
		assertEquals("t", vars.getItemAtPosition(2));
		shadowOf(vars).performItemClick(2);
		back(a, h);
		choose(0);
		h = open(a, HintListActivity.class);
		((EditText) h.findViewById(R.id.var_name)).setText("v");
		// button_scan sends back the name typed into var_name rather than a list row.
		h.findViewById(R.id.button_scan).performClick();
		back(a, h);
		choose(0);
		h = open(a, HintListActivity.class);
		ListView funs = h.findViewById(R.id.function_name);
		assertEquals("area\nd0", funs.getItemAtPosition(0));
		shadowOf(funs).performItemClick(0);
		back(a, h);
		assertEquals("<line><0></0><152><line><0></0></line><line><0></0><4>t</4><0></0><1>v</1><0></0><40>area" + R_TIMES_2
				+ "</40><0></0></line></152><0></0></line>", a.display.equation.toMarkup());
		assertEquals(2, a.variableTable.count); // v and the function's R; t is d/dt's own
		assertEquals("R", a.variableTable.names[1]);
	}

	@Test
	public void manageRemovesThenModifyLoadsForEditingAndReplaces() {
		saved("f", "<line><0>5</0></line>", "g", R_TIMES_2);
		main(null);
		menu(1);
		FunManActivity man = open(a, FunManActivity.class);
		ListView list = man.findViewById(R.id.function_name);
		assertEquals(2, list.getCount());
		shadowOf(list).performItemClick(0);
		FunViewActivity v = open(man, FunViewActivity.class);
		// Remove drops the entry both from the manager's list and from storage, leaving only "g".
		v.findViewById(R.id.buttonRemove).performClick();
		back(man, v);
		assertEquals(1, list.getCount());
		assertEquals(1, new CalcStorage(a).history.entries.size());
		shadowOf(list).performItemClick(0);
		v = open(man, FunViewActivity.class);
		v.findViewById(R.id.buttonModify).performClick();
		back(man, v);
		// Modify makes the manager finish, so its result, the chosen script, can reach the main
		// screen.
		assertTrue(man.isFinishing());
		back(a, man);
		assertEquals(R_TIMES_2, a.display.equation.toMarkup());
		keys(R.id.eightB);
		choose(1);
		Functiondialog d = open(a, Functiondialog.class);
		assertEquals("g", ((EditText) d.findViewById(R.id.functionName)).getText().toString());
		// The dialog comes prefilled with "g"; replacing overwrites that entry in place, keeping
		// its description d2 and a count of one.
		d.findViewById(R.id.replaceCurItem).performClick();
		back(a, d);
		CalcHistory h = new CalcStorage(a).history;
		assertEquals(1, h.entries.size());
		assertEquals("g|" + R_TIMES_2.replace(">2<", ">28<") + "|d2", entry(h, 0));
	}

	@Test
	public void functionViewSavesImageIntoAFreshFolderAndSharesOneEntry() {
		File dir = storage(true);
		saved("f", "<line><0>5</0></line>", "g", R_TIMES_2);
		main(null);
		menu(1);
		FunManActivity man = open(a, FunManActivity.class);
		ListView list = man.findViewById(R.id.function_name);
		shadowOf(list).performItemClick(1);
		FunViewActivity v = open(man, FunViewActivity.class);
		v.findViewById(R.id.buttonImage).performClick();
		// No toast means the image was written; storage() made only Android/data, so the app
		// folder holding g.png was created while saving.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(new File(dir, "g.png").length() > 0);
		shadowOf(list).performItemClick(1);
		v = open(man, FunViewActivity.class);
		v.findViewById(R.id.buttonShare).performClick();
		// Sharing from a single function's view sends an export holding just that entry.
		CalcHistory h = sent(shadowOf(v).getNextStartedActivity());
		assertEquals(1, h.entries.size());
		assertEquals("g|" + R_TIMES_2 + "|d2", entry(h, 0));
	}

	@Test
	public void functionViewDrawsAnEmptyScriptAndOneThatStartsWithAStructure() {
		for (String script : new String[] {"", "<line><5><line><0>1</0></line><line><0>2</0></line></5></line>"}) {
			FunViewActivity v = Robolectric.buildActivity(FunViewActivity.class,
					new Intent().putExtra("functionScript", script)).setup().get();
			MainScreenJobsTest.draw(v);
			// Only the empty script leaves the view without a bitmap; a script opening with a
			// nested structure still gets one.
			assertEquals(script.isEmpty(), v.displayView.bitmap == null);
		}
	}

	@Test
	public void shareAllSendsTheExportOrToastsWithoutStorage() {
		storage(true);
		saved("f", "<line><0>5</0></line>", "g", R_TIMES_2);
		main(null);
		menu(4);
		assertEquals(2, sent(shadowOf(a).getNextStartedActivity()).entries.size());
		storage(false);
		// The earlier share intent was already taken at 261, so a null below shows this press
		// started nothing.
		menu(4);
		assertEquals("Can't access external memory!!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void importedFileIsListedPreviewedAndSaved() throws Exception {
		saved("mine", R_TIMES_2);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "calculator.txt");
		CalcHistory in = new CalcHistory();
		in.add("f", "<line><0>5</0></line>", "five");
		in.add("g", R_TIMES_2, "twice");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		in.write(out);
		out.close();
		// Opening the written file with ACTION_VIEW makes the activity start FunAddActivity with a
		// plain start, not one for a result.
		main(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
		Intent i = shadowOf(a).getNextStartedActivity();
		FunAddActivity add = Robolectric.buildActivity(FunAddActivity.class, i).setup().get();
		ListView list = add.findViewById(R.id.function_name);
		assertEquals(2, list.getCount());
		shadowOf(list).performItemClick(1);
		FunAddViewActivity v = open(add, FunAddViewActivity.class);
		// The import preview reuses the remove button as Save and hides Share and Modify.
		assertEquals("Save", ((TextView) v.findViewById(R.id.buttonRemove)).getText().toString());
		assertEquals(View.INVISIBLE, v.findViewById(R.id.buttonShare).getVisibility());
		assertEquals(View.INVISIBLE, v.findViewById(R.id.buttonModify).getVisibility());
		v.findViewById(R.id.buttonRemove).performClick();
		back(add, v);
		assertEquals(1, list.getCount());
		CalcHistory h = new CalcStorage(a).history;
		// The saved import follows "mine" at index 1 and keeps its own description instead of a
		// generated one.
		assertEquals("g|" + R_TIMES_2 + "|twice", entry(h, 1));
	}

	@Test
	public void unitDialogSavesThePairAndTheShortPressReusesIt() throws Exception {
		main(null);
		keys(R.id.oneB, R.id.zeroB, R.id.zeroB);
		calc(100);
		a.findViewById(R.id.convB).performLongClick();
		Dialog d = ShadowDialog.getLatestDialog();
		Spinner from = d.findViewById(R.id.spinnerUnitFrom), to = d.findViewById(R.id.spinnerUnitTo);
		// Idling lets the spinners fill: 48 source units and 6 targets for the initial choice.
		idle();
		assertEquals(48, from.getCount());
		assertEquals(6, to.getCount());
		from.setSelection(44);
		idle();
		// Picking source 44 refills the target spinner, here with 4 entries.
		assertEquals(4, to.getCount());
		to.setSelection(1);
		d.findViewById(R.id.buttonOk).performClick();
		assertEquals("100 ˚C / 212 ˚F", shown());
		// Both indices are stored as strings, which the short press then uses.
		assertEquals("44", PreferenceManager.getDefaultSharedPreferences(a).getString("unitConFrom", ""));
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(a).getString("unitConTo", ""));
		Dialog r = ShadowDialog.getLatestDialog();
		a.findViewById(R.id.convB).performClick();
		// The short press shows a new result dialog rather than reshowing the previous one.
		assertNotSame(r, ShadowDialog.getLatestDialog());
		assertEquals("100 ˚C / 212 ˚F", shown());
	}

	String shown() {
		Dialog r = ShadowDialog.getLatestDialog();
		// Always reads the newest dialog, so call it right after the result dialog appears.
		return ((TextView) r.findViewById(R.id.TextViewOrg)).getText() + " / " + ((TextView) r.findViewById(R.id.TextViewCon)).getText();
	}

	void pick(Activity prefs, int row, int item) { // a ListPreference's row, then its choice
		// A preference screen lists its rows in android.R.id.list; clicking a ListPreference row
		// opens its choice dialog.
		shadowOf((ListView) prefs.findViewById(android.R.id.list)).performItemClick(row);
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	@Test
	public void settingsScreensAreReappliedOnReturn() throws Exception {
		main(null);
		keys(R.id.oneB, R.id.twoB, R.id.threeB, R.id.fourB, R.id.fiveB, R.id.sixB, R.id.sevenB, R.id.divB, R.id.twoB);
		// 1234567 / 2 = 617283.5, a value with a fractional part.
		calc(617283.5);
		assertEquals(3, drawn()); // decimal, mixed number and fraction forms to cycle
		menu(2);
		Activity p = open(a, CalculatorPrefSettingActivity.class);
		pick(p, 0, 1);
		pick(p, 1, 1);
		back(a, p);
		menu(5);
		p = open(a, DisplayPrefSettingActivity.class);
		pick(p, 1, 6);
		back(a, p);
		assertEquals(1, drawn()); // decimal only
		assertEquals("617,283.5", a.display.formatValue(617283.5));
		assertEquals(Color.RED, EquationRenderer.getOddColor());
	}

	int drawn() {
		// Drawing updates displayState, so it is read only after draw.
		a.display.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.RGB_565)));
		return a.display.displayState;
	}

	@Test
	public void helpOpensThePageOfTheDeviceCountry() throws Exception {
		Locale old = Locale.getDefault();
		// Locale.KOREA selects the help page ending in _kr.
		Locale.setDefault(Locale.KOREA);
		try {
			main(null);
			menu(6);
			Intent i = shadowOf(a).getNextStartedActivity();
			Activity help = Robolectric.buildActivity(HelpActivity.class, i).setup().get();
			// The help screen's WebView is the first child of its content view.
			WebView web = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("file:///android_asset/help/saved/help_kr.html", shadowOf(web).getLastLoadedUrl());
			// open() throws if the asset is absent, so this proves the loaded URL names a real
			// file.
			help.getAssets().open("help/saved/help_kr.html").close();
		} finally {
			// Restored in finally so that later tests run with the original locale.
			Locale.setDefault(old);
		}
	}
}
