/*
 * Puts two empty clip files on the camera's storage, then follows VideoHistoryActivity's
 * recent-video button to SaveRecordActivity. The list must hold both clips with the newest first,
 * shown by its time. Tapping that row must start HistoryVideoActivity with the clip's name,
 * without its extension, as the URL extra.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoHistoryActivityTest extends CameraTestSupport {

	@Test
	public void recentVideosListsTheCamerasClipsAndAClipOpensItsPlayer() throws Exception {
		new File(sdCard, "20160101_120000.mkv").createNewFile();
		new File(sdCard, "20160102_080000.mkv").createNewFile();
		connectCamera();
		VideoHistoryActivity history = Robolectric.buildActivity(VideoHistoryActivity.class).setup().get();

		click(history, R.id.recent_video);
		SaveRecordActivity records = next(history, SaveRecordActivity.class);
		final ListView clips = (ListView) records.findViewById(R.id.video_list);
		await(() -> clips.getAdapter() != null);
		assertEquals(2, clips.getCount());
		TextView newest = (TextView) clips.getAdapter().getView(0, null, clips).findViewById(R.id.text_update);
		// Row 0 is 20160102_080000, the later clip, and its time 080000 is shown as 08时00分00秒.
		assertEquals("08时00分00秒", newest.getText().toString());

		shadowOf(clips).performItemClick(0);
		assertEquals("20160102_080000", started(records, HistoryVideoActivity.class).getStringExtra("URL"));
	}
}
