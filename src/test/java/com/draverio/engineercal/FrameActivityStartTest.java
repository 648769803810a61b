/*
 * Starts the real FrameActivity and checks that the title shows degree mode at start and that the
 * seven key is wired to the display's equation, by comparing markup before and after a click.
 * Robolectric with native graphics runs the activity without a device.
 */
package com.draverio.engineercal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameActivityStartTest {
	@Test
	public void startsWithBoundKeysAndAngleTitle() {
		FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();
		assertEquals("DEG", ((TextView) activity.findViewById(R.id.right_text)).getText().toString());
		String before = activity.display.equation.toMarkup();
		activity.findViewById(R.id.sevenB).performClick();
		String after = activity.display.equation.toMarkup();
		// Checking the markup before the click as well proves the 7 came from the click and was
		// not already in the equation.
		assertFalse(before.contains("7"));
		assertTrue(after, after.contains("7"));
	}
}
