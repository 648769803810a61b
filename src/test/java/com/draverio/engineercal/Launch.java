/*
 * Produces a picture of the screen rather than a check: it reuses MainScreenJobsTest.draw for
 * layout and drawing, then saves the bitmap.
 */
package com.draverio.engineercal;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: starts FrameActivity, lays its window out at 480x800 px and writes
 * target/screenshot.png. Plain `mvn test` skips it; run it with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void screenshot() throws Exception {
		FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();
		Bitmap bitmap = MainScreenJobsTest.draw(activity);
		// The path is relative to the working directory, so target must exist there;
		// try-with-resources closes the stream even if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			// The quality value has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
