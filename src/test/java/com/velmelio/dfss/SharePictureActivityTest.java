/*
 * Writes two small PNGs into the album folder the screen reads, then opens SharePictureActivity.
 * It checks three things: the grid lists every file in that folder, a picture shared to Weibo
 * through the item popup is one of the test's own files, and selecting and deleting the first item
 * removes it from both the grid and the disk. pictures records each file made, so the @After step
 * deletes only those and leaves the folder's other files alone.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics, so the PNGs are really encoded and their paths can be decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharePictureActivityTest extends CameraTestSupport {

	/** The album the screen reads by its fixed path, the external storage on a phone: here the host's own folder. */
	private final File album = new File("/mnt/sdcard/Pictures/看路");
	private final List<File> pictures = new ArrayList<File>();

	@After
	public void removePictures() {
		for (File picture : pictures) {
			picture.delete();
		}
	}

	private void picture(String name) throws Exception {
		// Creates the folder on first use and does nothing if it already exists.
		album.mkdirs();
		File file = new File(album, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 40×30 picture. PNG ignores the quality argument of 100.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		pictures.add(file);
	}

	@Test
	public void theAlbumIsListedAPictureSharedAndOneDeleted() throws Exception {
		picture("test-a.png");
		picture("test-b.png");
		// Counts every file in the folder, not just the two made here, because the grid lists them
		// all.
		final int count = album.list().length;
		HashMap<String, Object> shared = ShareAppActivityTest.weibo();
		startLocationService();
		SharePictureActivity activity = Robolectric.buildActivity(SharePictureActivity.class).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.gridView);
		// The grid fills after the screen loads the album, so the test waits for the count.
		await(() -> grid.getCount() == count);

		// Tapping the first picture opens a popup, and its Weibo button shares that picture.
		shadowOf(grid).performItemClick(0);
		shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_sharepic_xinlang).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File sharedFile = new File((String) shared.get("imagePath"));
		// The shared path must be one of this test's own files, so the later delete only touches a
		// file the test owns.
		assertTrue(sharedFile + " not made here", pictures.contains(sharedFile));

		// Select mode gives each item a checkbox. The first item's box is checked, then delete
		// asks for confirmation, which is given with btn_ok.
		click(activity, R.id.btn_selectpic);
		((CheckBox) grid.getChildAt(0).findViewById(R.id.pic_check)).setChecked(true);
		click(activity, R.id.btn_delpic);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除图片成功", ShadowToast.getTextOfLatestToast());
		assertEquals(count - 1, grid.getCount());
		// The first grid item was also the one shared, so the shared file is the one that was
		// deleted.
		assertFalse(sharedFile.exists());
	}
}
