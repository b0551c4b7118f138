/*
 * Checks the clip list screen over clips placed on the simulated camera's card: which files become
 * rows, in what order, which clip a row opens, and how deleting checked rows behaves, also after a
 * failed delete. open waits for the adapter because the list comes from the camera. layout gives
 * the ListView the row views whose check boxes are tapped.
 */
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
		SaveRecordActivity activity = open("20240101_080000.mkv", "20240102_090000.mkv", "20240103_100000.mkv");
		ListView list = (ListView) activity.findViewById(R.id.video_list);
		assertEquals(3, list.getAdapter().getCount());
		layout(list);
		// Rows are sorted newest first, so row 0 is the 2024-01-03 clip.
		assertEquals("2024-01-03", ((TextView) list.getChildAt(0).findViewById(R.id.text_downleftdate)).getText().toString());

		click(activity, R.id.btn_videoSelect);
		layout(list);
		// In select mode, row 1 is the 2024-01-02 clip, and that is the file missing below.
		list.getChildAt(1).findViewById(R.id.video_check).performClick();
		delete(activity, "删除视频成功");

		assertEquals(2, list.getAdapter().getCount());
		String[] left = sdCard.list();
		Arrays.sort(left);
		assertArrayEquals(new String[] { "20240101_080000.mkv", "20240103_100000.mkv" }, left);
	}

	@Test
	public void aNameThatIsNoDateLeavesEachRowOnItsOwnClip() throws Exception {
		SaveRecordActivity activity = open("20240101_080000.mkv", "20240102_090000.mkv", "clip.mkv");
		ListView list = (ListView) activity.findViewById(R.id.video_list);
		// clip.mkv has no date in its name and gets no row, yet it stays on the card after the
		// delete.
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 opens the newest dated clip; the URL extra carries the name without .mkv.
		assertEquals("20240102_090000", tap(activity, list, 0));

		click(activity, R.id.btn_videoSelect);
		layout(list);
		list.getChildAt(0).findViewById(R.id.video_check).performClick();
		delete(activity, "删除视频成功");
		String[] left = sdCard.list();
		Arrays.sort(left);
		assertArrayEquals(new String[] { "20240101_080000.mkv", "clip.mkv" }, left);
		// After the delete, row 0 opens the remaining dated clip and not clip.mkv, so rows and
		// clips stay paired.
		assertEquals("20240101_080000", tap(activity, list, 0));
	}

	@Test
	public void aFailedDeleteLeavesNoRowMarkedForTheNextOne() throws Exception {
		SaveRecordActivity activity = open("20240101_080000.mkv", "20240102_090000.mkv", "20240103_100000.mkv");
		ListView list = (ListView) activity.findViewById(R.id.video_list);
		click(activity, R.id.btn_videoSelect);
		layout(list);
		list.getChildAt(0).findViewById(R.id.video_check).performClick();
		// Removing row 0's file behind the screen's back makes deleting it fail.
		new File(sdCard, "20240103_100000.mkv").delete();
		delete(activity, "删除视频失败");

		// These taps mark rows 0 and 1 afresh; a mark left over from the failed delete would
		// change what the next delete takes.
		list.getChildAt(0).findViewById(R.id.video_check).performClick();
		list.getChildAt(1).findViewById(R.id.video_check).performClick();
		delete(activity, "删除视频成功");
		assertEquals("20240103_100000", tap(activity, list, 0));
	}

	@Test
	public void theSelectButtonWaitsForTheList() throws Exception {
		new File(sdCard, "20240101_080000.mkv").createNewFile();
		connectCamera();
		SaveRecordActivity activity;
		synchronized (camera) { // the camera answers the list once this is left
			activity = Robolectric.buildActivity(SaveRecordActivity.class).setup().get();
			click(activity, R.id.btn_videoSelect);
		}
		final ListView list = (ListView) activity.findViewById(R.id.video_list);
		await(() -> list.getAdapter() != null);
		// One tap on the loaded list must show the select-all bar.
		click(activity, R.id.btn_videoSelect);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_allselect).getVisibility());
	}

	/** The list screen over a card holding the given files, once the list has loaded. */
	private SaveRecordActivity open(String... names) throws Exception {
		for (String name : names)
			new File(sdCard, name).createNewFile();
		connectCamera();
		SaveRecordActivity activity = Robolectric.buildActivity(SaveRecordActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.video_list);
		await(() -> list.getAdapter() != null);
		return activity;
	}

	/** Deletes the checked rows and waits for the given toast. */
	private static void delete(SaveRecordActivity activity, final String toast) throws Exception {
		click(activity, R.id.btn_deleteVideo);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The clip that a tap on the row opens. */
	private static String tap(SaveRecordActivity activity, ListView list, int row) {
		// No view is passed and the row doubles as the id; only the position matters to the
		// started intent.
		list.performItemClick(null, row, row);
		return started(activity, HistoryVideoActivity.class).getStringExtra("URL");
	}

	/**
	 * A fixed 480×800 measure and layout pass creates the row views that getChildAt reads, and
	 * must be repeated after the list changes.
	 */
	private static void layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}
}
