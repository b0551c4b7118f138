/*
 * Checks XCAlgoTrue's scripted warnings over 600 frames and that a bitmap passed to processUIImage
 * comes back unchanged.
 */
package com.velmelio.dfss.xcamera;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XCAlgoTrueTest {

	@Test
	public void theScriptWarnsOfTheLanesAndTheCarAheadFrameByFrame() {
		XCAlgo algo = XCAlgoTrue.getInstance();
		List<String> changes = new ArrayList<String>();
		String last = null;
		// A line is recorded only when the state string changes, so the expected list gives each
		// switch frame. From frame 200, every 100 frames the warning moves left, right, left at
		// level 2, then right at level 2.
		for (int frame = 0; frame < 600; frame++) {
			XCamAlgoResult result = algo.processImage('x', null);
			String state = "lanes " + result.lane_warning_flag[0] + result.lane_warning_flag[1] + " fcw " + result.fcw_warning_level;
			if (!state.equals(last)) {
				changes.add(frame + ": " + state);
			}
			last = state;
		}
		assertEquals("[0: lanes 00 fcw 0, 200: lanes 10 fcw 1, 300: lanes 01 fcw 1, 400: lanes 20 fcw 2, 500: lanes 02 fcw 2]",
				changes.toString());
	}

	@Test
	public void aFrameComesBackWithItsPixels() {
		// Six distinct colours fill a 3×2 bitmap, which is read back row by row with stride 3 and
		// must match exactly.
		int[] pixels = { Color.RED, Color.GREEN, Color.BLUE, Color.rgb(10, 200, 30), Color.WHITE, Color.BLACK };
		XCAlgo algo = XCAlgoTrue.getInstance();
		algo.processUIImage(Bitmap.createBitmap(pixels, 3, 2, Bitmap.Config.ARGB_8888), null);

		Bitmap processed = algo.getProcessedUIImage();
		int[] back = new int[6];
		processed.getPixels(back, 0, 3, 0, 0, 3, 2);
		assertEquals(Arrays.toString(pixels), Arrays.toString(back));
	}
}
