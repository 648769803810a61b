/*
 * Exercises FrameActivity end to end under Robolectric. Keys are clicked by view id, and "=" hands
 * the equation to a background calculation whose result reaches the main looper as handler message
 * 1. Assertions then read the display's equation, result and state fields, the shared preferences,
 * dialogs and toasts. The helpers lay the window out at a fixed 480x800 so that touch coordinates
 * and hit rectangles mean the same thing in every test, and they wait either by polling the
 * handler or by idling the main looper until a condition holds.
 */
package com.draverio.engineercal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs, run from the real keys of FrameActivity's layout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenJobsTest {
	/**
	 * Replaced in some tests by a fresh build to check what survives a restart.
	 */
	private FrameActivity a;

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	// Starts without the first-start help overlay and panel demo, laid out at 480x800.
	private void start() {
		// commit, not apply, so the values are stored before setup creates the activity and reads
		// them.
		prefs().edit().putString("donotShowHelpSlide", "1").putString("initPanelCount", "3").commit();
		a = Robolectric.buildActivity(FrameActivity.class).setup().get();
		// Drawing once gives every view its size, which taps and hitRect rely on.
		draw(a);
	}

	// Lays the activity's window out at 480x800 and draws it; returns the picture.
	static Bitmap draw(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// EXACTLY specs force the decor view to 480x800, so touch coordinates are the same on
		// every run.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	// Clicks keys by id; a negative id is a long press.
	private void keys(int... ids) {
		for (int id : ids) {
			// A negated id marks a long press; resource ids are positive, so the sign is free to
			// carry this.
			if (id < 0) a.findViewById(-id).performLongClick();
			else a.findViewById(id).performClick();
		}
	}

	private void until(BooleanSupplier done) throws InterruptedException {
		// The wait is capped at ten seconds, and the final assert fails the test if the condition
		// never came true.
		long end = System.currentTimeMillis() + 10000;
		// Each round runs the pending main-looper work, then sleeps 5 ms so that background
		// threads and timers can progress.
		for (; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(5))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	// "=" runs CalculateTask on the calculation thread: waits for its message 1, then runs the looper.
	private void eq() throws InterruptedException {
		keys(R.id.eqlB);
		long end = System.currentTimeMillis() + 10000;
		while (!a.handler.hasMessages(1) && System.currentTimeMillis() < end) Thread.sleep(5);
		assertTrue("message 1", a.handler.hasMessages(1));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private double value() {
		// Reads the result that the last "=" left in the display's equation.
		return a.display.equation.getResult().evaluate();
	}

	// Clear, the keys, "=": the value.
	private void check(double expected, int... ids) throws InterruptedException {
		keys(R.id.crlB);
		keys(ids);
		eq();
		// The markup is the failure message, so a wrong value shows which equation produced it.
		assertEquals(a.display.equation.toMarkup(), expected, value(), 1e-9);
	}

	private void touch(View v, int action, float x, float y, long t) {
		// Down time 0, event time t and meta state 0; dispatchTouchEvent runs the view's own touch
		// handling.
		v.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, y, 0));
	}

	private void tap(float x, float y) {
		touch(a.display, MotionEvent.ACTION_DOWN, x, y, 0);
		touch(a.display, MotionEvent.ACTION_UP, x, y, 0);
		// Redraws after the tap so that the next check sees the state the tap produced.
		draw(a);
	}

	private String label() {
		return ((TextView) a.findViewById(R.id.right_text)).getText().toString();
	}

	private void chooseAngle(int item) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Selects an item in the single-choice list, then presses the positive button; the idle
		// runs whatever the click posted.
		shadowOf(d).clickOnItem(item);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int[] cycle() {
		draw(a);
		int[] seen = new int[4];
		// Records displaySubState before each of four taps on the result's hit rectangle, so the
		// array lists the forms a tap steps through.
		for (int i = 0; i < 4; i++) {
			seen[i] = a.display.displaySubState;
			tap(a.display.hitRect.centerX(), a.display.hitRect.centerY());
		}
		return seen;
	}

	private void fling(float from, float to) {
		long t = SystemClock.uptimeMillis();
		// A horizontal drag at y 100 lasting 40 ms: 400 to 100 moves to the next panel and 100 to
		// 400 moves back, as the swipe test expects.
		touch(a.panelSwitcher, MotionEvent.ACTION_DOWN, from, 100, t);
		touch(a.panelSwitcher, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, t + 20);
		touch(a.panelSwitcher, MotionEvent.ACTION_UP, to, 100, t + 40);
	}

	@Test
	public void startShowsTitleKeypadHelpOnceAndPanelDemoOnFirstThreeStarts() throws Exception {
		start(); // warms the classes up, so the demo's 500 ms tick comes after the first start's setup
		// With the prefs cleared, the next build is a first start again, with the help overlay and
		// the panel demo.
		prefs().edit().clear().commit();
		a = Robolectric.buildActivity(FrameActivity.class).setup().get();
		assertEquals("Engineer Calculator v1.0", ((TextView) a.findViewById(R.id.left_text)).getText().toString());
		assertEquals("DEG", label());
		// The help overlay is started as a separate activity.
		assertEquals(HelpTansparentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The demo shows panel 1 and then returns to panel 0 on its own timer.
		until(() -> a.panelDemoStep == 1);
		assertEquals(1, a.panelSwitcher.getCurrentIndex());
		until(() -> a.panelSwitcher.getCurrentIndex() == 0);
		assertTrue(a.findViewById(R.id.sevenB).isShown());
		// Starts 2 to 4 open no help activity; the demo timer exists only for starts before the
		// fourth, and initPanelCount stops at 3.
		for (int n = 2; n <= 4; n++) {
			a = Robolectric.buildActivity(FrameActivity.class).setup().get();
			assertNull(shadowOf(a).getNextStartedActivity());
			assertEquals(n < 4, a.timer != null);
			// Cancelling the timer keeps a leftover demo from acting on the next activity.
			if (a.timer != null) a.timer.cancel();
		}
		assertEquals("3", prefs().getString("initPanelCount", ""));
	}

	@Test
	public void evaluatesStoresEachDistinctResultOnceAndFailsIncompleteAsError() throws Exception {
		start();
		// 12.5 + 7*2 = 26.5.
		check(26.5, R.id.oneB, R.id.twoB, R.id.dotB, R.id.fiveB, R.id.plusB, R.id.sevenB, R.id.mulB, R.id.twoB);
		// A second "=" on the same result must not store a second history entry.
		eq();
		check(3, R.id.threeB);
		// A new HistoryStore reads what was persisted, so this checks the stored history and not
		// just memory.
		CalcHistory saved = new HistoryStore(a).history;
		assertEquals(2, saved.entries.size());
		// Entries are named by their result, and the first one stored sits at index 0.
		assertEquals("26.5", ((HistoryEntry) saved.entries.get(0)).getName());
		// 5 + √ with an empty box fails: resultValid stays false and no result area is drawn to
		// tap.
		keys(R.id.crlB, R.id.fiveB, R.id.plusB, R.id.root);
		eq();
		assertFalse(a.resultValid);
		draw(a);
		assertTrue(a.display.hitRect.isEmpty());
	}

	@Test
	public void editMovesCaretDeletesLeftOfItPlacesItByTapAndClears() {
		start();
		// After 123 the caret goes left to position 2, backspace removes the 2 before it, the
		// caret moves right to the end, and 4 is typed, giving 134.
		keys(R.id.oneB, R.id.twoB, R.id.threeB, R.id.leftB, R.id.bsB, R.id.rightB, R.id.fourB);
		assertEquals("<line><0>134</0></line>", a.display.equation.toMarkup());
		// A tap near the top-left corner puts the caret before the first digit.
		tap(2, 5);
		keys(R.id.nineB);
		assertEquals("<line><0>9134</0></line>", a.display.equation.toMarkup());
		keys(R.id.crlB);
		assertEquals("<line><0></0></line>", a.display.equation.toMarkup());

		// 45 ones overflow the 480 px view; the drag must scroll without moving the caret, so the
		// 9 still follows the last 1.
		for (int i = 0; i < 45; i++) keys(R.id.oneB); // wider than the view
		draw(a);
		touch(a.display, MotionEvent.ACTION_DOWN, 400, 5, 0);
		touch(a.display, MotionEvent.ACTION_MOVE, 100, 5, 0);
		touch(a.display, MotionEvent.ACTION_UP, 100, 5, 0);
		keys(R.id.nineB);
		assertTrue(a.display.equation.toMarkup().endsWith("19</0></line>"));
	}

	@Test
	public void trigPowersRootsLogsConstantsAndCombinatorics() throws Exception {
		start();
		check(0.5, R.id.sinB, R.id.threeB, R.id.zeroB);
		// The inverse cosine of 0.5 gives 60 in degree mode.
		check(60, R.id.cosRB, R.id.zeroB, R.id.dotB, R.id.fiveB);
		// A long press turns sin into sinh and the inverse tangent key into atanh.
		check(Math.sinh(1), -R.id.sinB, R.id.oneB);
		check(HyperbolicMath.atanh(0.5), -R.id.tanRB, R.id.zeroB, R.id.dotB, R.id.fiveB);
		check(9, R.id.threeB, R.id.squareB);
		check(8, R.id.twoB, R.id.tripleXB);
		check(0.25, R.id.fourB, R.id.reverseXB);
		check(32, R.id.twoB, R.id.squareXyB, R.id.fiveB);
		check(Math.PI * Math.PI, R.id.paiB, R.id.squareB);
		check(3, R.id.root, R.id.nineB);
		// nroot takes the index first, then RIGHT moves to the radicand: the cube root of 8 is 2.
		check(2, R.id.nroot, R.id.threeB, R.id.rightB, R.id.eightB);
		check(3, R.id.cubeRootB, R.id.twoB, R.id.sevenB);
		check(1, R.id.lnB, R.id.nationalLogBase);
		check(2, R.id.logB, R.id.oneB, R.id.zeroB, R.id.zeroB);
		check(3, R.id.logxYB, R.id.twoB, R.id.rightB, R.id.eightB);
		check(Math.exp(2), R.id.eNB, R.id.twoB);
		check(49, R.id.branketLeftB, R.id.threeB, R.id.plusB, R.id.fourB, R.id.rightB, R.id.squareB);
		check(3, R.id.absB, R.id.minusB, R.id.threeB);
		check(120, R.id.fiveB, R.id.factoriaB);
		check(20, R.id.permuB, R.id.fiveB, R.id.rightB, R.id.twoB);
		check(10, R.id.commuB, R.id.fiveB, R.id.rightB, R.id.twoB);
		// 200 * 50 followed by siteConn gives 100, a percentage of 200.
		check(100, R.id.twoB, R.id.zeroB, R.id.zeroB, R.id.mulB, R.id.fiveB, R.id.zeroB, R.id.siteConn);
		// mulTenB enters times ten to a power: 3 × 10² = 300.
		check(300, R.id.threeB, R.id.mulTenB, R.id.twoB);
	}

	@Test
	public void powerKeysAfterPercentKeepItAndTimesTenAfterOperandKeepsTimes() throws Exception {
		start();
		// The percent stays and multiplies what follows: 5% × 2² = 0.05 × 4 = 0.2, and likewise 5%
		// × 2³ = 0.4 and 5% × 4⁻¹ = 0.0125.
		check(0.2, R.id.fiveB, R.id.siteConn, R.id.squareB, R.id.twoB);
		check(0.4, R.id.fiveB, R.id.siteConn, R.id.tripleXB, R.id.twoB);
		check(0.0125, R.id.fiveB, R.id.siteConn, R.id.reverseXB, R.id.fourB);
		check(0.4, R.id.fiveB, R.id.siteConn, R.id.squareXyB, R.id.twoB, R.id.rightB, R.id.threeB);
		// 5 + 12×10³ = 12005, while with no operand before it ×10³ stands for 1000, giving 1005.
		check(12005, R.id.fiveB, R.id.plusB, R.id.oneB, R.id.twoB, R.id.mulTenB, R.id.threeB);
		check(1005, R.id.fiveB, R.id.plusB, R.id.mulTenB, R.id.threeB);
	}

	@Test
	public void angleModeFromTitleAndMenuIsSavedShownUsedAndRestored() throws Exception {
		start();
		// Tapping the title's angle label opens the same chooser as menu item 3.
		keys(R.id.right_text);
		chooseAngle(1);
		assertEquals("RAD", label());
		check(Math.sin(30), R.id.sinB, R.id.threeB, R.id.zeroB);
		shadowOf(a).clickMenuItem(3);
		// The chooser opens with the current mode selected.
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		chooseAngle(2);
		// The choice is saved under SET_DEG in the PrefName preferences.
		assertEquals("2", a.getSharedPreferences("PrefName", 0).getString("SET_DEG", ""));
		// sin 100 equals 1 only when angles are in grads, which confirms the mode is in use.
		check(1, R.id.sinB, R.id.oneB, R.id.zeroB, R.id.zeroB);
		// A restart must read the saved mode back, both for the label and for calculation.
		a = Robolectric.buildActivity(FrameActivity.class).setup().get();
		assertEquals("GRAD", label());
		check(1, R.id.sinB, R.id.oneB, R.id.zeroB, R.id.zeroB);
	}

	@Test
	public void fractionsGiveResultFormsThatATapCycles() throws Exception {
		start();
		// 1/3 + 1/2 = 5/6, and tapping the result alternates between two forms.
		check(5 / 6.0, R.id.fractionB, R.id.oneB, R.id.rightB, R.id.threeB, R.id.rightB, R.id.plusB,
				R.id.fractionB, R.id.oneB, R.id.rightB, R.id.twoB);
		assertArrayEquals(new int[] {0, 1, 0, 1}, cycle());
		// A long press of the fraction key enters the mixed number 7 1/2; its result cycles
		// through three forms with displayState 3.
		check(7.5, -R.id.fractionB, R.id.sevenB, R.id.rightB, R.id.oneB, R.id.rightB, R.id.twoB);
		assertArrayEquals(new int[] {0, 1, 2, 0}, cycle());
		assertEquals(3, a.display.displayState);
		// √8, π/2 and 2e each give two forms, each with its own displayState.
		check(Math.sqrt(8), R.id.root, R.id.eightB);
		assertArrayEquals(new int[] {0, 1, 0, 1}, cycle());
		assertEquals(4, a.display.displayState);
		check(Math.PI / 2, R.id.paiB, R.id.divB, R.id.twoB);
		assertArrayEquals(new int[] {0, 1, 0, 1}, cycle());
		assertEquals(5, a.display.displayState);
		check(2 * Math.E, R.id.twoB, R.id.mulB, R.id.nationalLogBase);
		assertArrayEquals(new int[] {0, 1, 0, 1}, cycle());
		assertEquals(6, a.display.displayState);
		check(0.25, R.id.reverseFractionB, R.id.fourB);
		check(0.8, R.id.fourB, R.id.reverseFractionB, R.id.fiveB);
		// With answerType 1 after a restart the result keeps one form, so the taps change nothing.
		prefs().edit().putString("answerType", "1").commit();
		a = Robolectric.buildActivity(FrameActivity.class).setup().get();
		check(7.5, -R.id.fractionB, R.id.sevenB, R.id.rightB, R.id.oneB, R.id.rightB, R.id.twoB);
		assertArrayEquals(new int[] {0, 0, 0, 0}, cycle());
	}

	@Test
	public void sumShowsProgressDialogWhileComputing() throws Exception {
		start();
		// Σ from 1 to 4 of n² = 30 runs with a progress dialog, which must exist and already be
		// closed once message 1 has been handled.
		keys(R.id.sigmaSumB, R.id.oneB, R.id.rightB, R.id.fourB, R.id.rightB, R.id.sigmaNB, R.id.squareB);
		eq();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(30, value(), 0);
		// A long press of the sum key inserts the sum variable just as sigmaNB does.
		check(30, R.id.sigmaSumB, R.id.oneB, R.id.rightB, R.id.fourB, R.id.rightB, -R.id.sigmaSumB, R.id.squareB);
	}

	@Test
	public void integralAndDerivativeTakeTheirVariableFromHelperKeyOrLongPress() throws Exception {
		start();
		// The integral of x from 0 to 2 is 2, whether x comes from the helper key or from a long
		// press of the integral key.
		check(2, R.id.integralB, R.id.zeroB, R.id.rightB, R.id.twoB, R.id.rightB, R.id.integraleXB);
		check(2, R.id.integralB, R.id.zeroB, R.id.rightB, R.id.twoB, R.id.rightB, -R.id.integralB);
		// The derivative of x³ at 2 is 12, with x taken either way.
		check(12, R.id.diffB, R.id.twoB, R.id.rightB, R.id.differenciateXB, R.id.tripleXB);
		check(12, R.id.diffB, R.id.twoB, R.id.rightB, -R.id.diffB, R.id.tripleXB);
	}

	@Test
	public void variablesAskForEachValueAcceptingSignedAndSymbolicOnes() throws Exception {
		start();
		// Long presses on digit keys insert variables, so "=" asks for their values in rows
		// instead of computing.
		keys(-R.id.oneB, R.id.plusB, -R.id.twoB);
		eq();
		assertEquals("X", a.variableTable.names[0]);
		// The caret moves into the first value row, and "=" there accepts the value and moves to
		// the next row.
		assertSame(a.display.rowNodes[0], a.display.cursor);
		keys(R.id.minusB, R.id.threeB);
		eq();
		assertSame(a.display.rowNodes[1], a.display.cursor);
		// π is accepted as a value: with -3 and π the result is π - 3.
		keys(R.id.paiB);
		eq();
		assertFalse(a.display.awaitingVariableInput);
		assertEquals(Math.PI - 3, value(), 1e-12);
		// A value can itself be an expression: √9 = 3, and 3 * 2 = 6.
		keys(R.id.crlB, -R.id.oneB, R.id.mulB, R.id.twoB);
		eq();
		keys(R.id.root, R.id.nineB);
		eq();
		assertEquals(6, value(), 0);
		// An incomplete value such as a bare √ shows the error toast and keeps waiting for input.
		keys(R.id.crlB, -R.id.oneB);
		eq();
		keys(R.id.root);
		eq();
		assertEquals("Error !", ShadowToast.getTextOfLatestToast());
		assertTrue(a.display.awaitingVariableInput);
	}

	@Test
	public void tapOutOfAPendingRowDrawsTheCaretInTheEquation() throws Exception {
		start();
		keys(-R.id.oneB, R.id.mulB, R.id.twoB);
		eq();
		// The tap at the top-left leaves the pending row, so the caret must be drawn within the
		// equation's first bitmap.
		tap(2, 5);
		assertTrue(EquationRenderer.cursorBounds.top < a.display.equation.getBitmaps()[0].getHeight());
	}

	@Test
	public void ansEntersLastResultAndStartsNewEquationOnlyOnAFreshResult() throws Exception {
		start();
		// Ans right after "=" starts a new equation: Ans*2 = 10.
		check(5, R.id.twoB, R.id.plusB, R.id.threeB);
		keys(R.id.ansB, R.id.mulB, R.id.twoB);
		eq();
		assertEquals(10, value(), 0);
		// After "+" the equation is kept, so Ans*2 + Ans with Ans 10 gives 30.
		keys(R.id.plusB, R.id.ansB);
		eq();
		assertEquals(30, value(), 0);
		// After clear and the derivative key, Ans goes inside the derivative instead of replacing
		// the equation.
		keys(R.id.crlB, R.id.diffB, R.id.ansB);
		assertTrue(a.display.equation.toMarkup().contains("<152>"));
	}

	@Test
	public void equationModeIgnoresEqualsUntilItsTokenIsDeleted() throws Exception {
		start();
		// A long press of "=" inserts an equals token and sets equation mode, in which a plain "="
		// starts no calculation.
		keys(R.id.twoB, R.id.plusB, R.id.threeB, -R.id.eqlB);
		assertTrue(a.display.equation.toMarkup().startsWith("<line><0></0><38>"));
		assertTrue(EquationRenderer.equalsPressed);
		keys(R.id.eqlB);
		// The sleep gives a calculation that was started by mistake time to post message 1.
		Thread.sleep(200);
		assertFalse(a.handler.hasMessages(1));
		// Backspace removes the token, so "=" computes 2+3 again.
		keys(R.id.bsB);
		eq();
		assertEquals(5, value(), 0);
	}

	@Test
	public void swipeSwitchesKeyPanelsAndARedrawReturnsToTheFirst() {
		start();
		// A left swipe goes to panel 1 and a right swipe back to 0; after another left swipe,
		// pressing π returns to panel 0.
		fling(400, 100);
		assertEquals(1, a.panelSwitcher.getCurrentIndex());
		fling(100, 400);
		assertEquals(0, a.panelSwitcher.getCurrentIndex());
		fling(400, 100);
		keys(R.id.paiB);
		assertEquals(0, a.panelSwitcher.getCurrentIndex());
	}
}
