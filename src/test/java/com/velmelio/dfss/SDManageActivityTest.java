/*
 * Fills the simulated camera's card with one 3 MiB clip and a folder holding a photo. It then
 * checks the SD card screen's usage text before and after a format. Both times the figures add up
 * to the same total: 3 + 7577 and 0 + 7580 are both 7580 MB.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDManageActivityTest extends CameraTestSupport {

	@Test
	public void theCapacityIsShownAndTheFormattedCardIsEmpty() throws Exception {
		try (RandomAccessFile clip = new RandomAccessFile(new File(sdCard, "20240101_080000.mkv"), "rw")) {
			// setLength makes a file of 3 × 1024 × 1024 bytes, which the screen shows as 3M used.
			clip.setLength(3 * 1024 * 1024);
		}
		new File(sdCard, "photos").mkdir();
		new File(sdCard, "photos/a.jpg").createNewFile();
		connectCamera();

		ActivityController<SDManageActivity> controller = Robolectric.buildActivity(SDManageActivity.class).setup();
		SDManageActivity activity = controller.get();
		final TextView content = (TextView) activity.findViewById(R.id.text_content);
		await(() -> content.getText().toString().equals("已使用3M/剩余7577M"));

		shadowOf((ListView) activity.findViewById(R.id.sdcard_list)).performItemClick(0);
		// Format is the first row and must be confirmed in a dialog. It empties the whole card,
		// the photos folder included.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		await(() -> "格式化成功，重启设备后生效".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, sdCard.list().length);

		// Capacity is read again on resume and now shows nothing used.
		controller.pause().resume();
		await(() -> content.getText().toString().equals("已使用0M/剩余7580M"));
	}
}
