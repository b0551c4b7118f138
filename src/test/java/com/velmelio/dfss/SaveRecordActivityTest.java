package com.velmelio.dfss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveRecordActivityTest extends CameraTestSupport {

	@Test
	public void theCardsClipsAreListedAndADeletedOneIsGoneFromTheCard() throws Exception {
		for (String name : new String[] { "20240101_080000.mkv", "20240102_090000.mkv", "20240103_100000.mkv" })
			new File(sdCard, name).createNewFile();
		connectCamera();

		SaveRecordActivity activity = Robolectric.buildActivity(SaveRecordActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.video_list);
		await(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		layout(list);
		assertEquals("2024-01-03", ((TextView) list.getChildAt(0).findViewById(R.id.text_downleftdate)).getText().toString());

		click(activity, R.id.btn_videoSelect);
		layout(list);
		list.getChildAt(1).findViewById(R.id.video_check).performClick();
		click(activity, R.id.btn_deleteVideo);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		await(() -> "删除视频成功".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals(2, list.getAdapter().getCount());
		String[] left = sdCard.list();
		Arrays.sort(left);
		assertArrayEquals(new String[] { "20240101_080000.mkv", "20240103_100000.mkv" }, left);
	}

	private static void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}
}
