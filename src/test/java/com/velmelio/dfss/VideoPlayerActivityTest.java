/*
 * Plays the clip 20160101_120000 in VideoPlayerActivity. The first test pauses it and checks that
 * a snapshot as wide as the view is shown over it and that one file as tall as the view is saved
 * under dfss/capture. It then resumes play and checks that the snapshot is hidden. The second test
 * compares the threads named Timer-… before and after setup, and requires the two new ones to end
 * once the screen is destroyed without pressing back.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.velmelio.dfss.view.CameraView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics, so the snapshot bitmaps have real sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerActivityTest extends CameraTestSupport {

	@Test
	public void pausingAClipShowsTheSnapshotItSavedAndPlayingHidesIt() throws Exception {
		startLocationService();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
				.putExtra("URL", "20160101_120000");
		VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		CameraView video = (CameraView) activity.findViewById(R.id.cameraview);
		assertTrue(video.getPlayState());

		click(activity, R.id.pause);
		assertFalse(video.getPlayState());
		ImageView shot = (ImageView) activity.findViewById(R.id.image_magnifying);
		assertEquals(View.VISIBLE, shot.getVisibility());
		assertEquals(video.getWidth(), ((BitmapDrawable) shot.getDrawable()).getBitmap().getWidth());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "dfss/capture").listFiles();
		// One pause saves one picture.
		assertEquals(1, saved.length);
		assertEquals(video.getHeight(), BitmapFactory.decodeFile(saved[0].getPath()).getHeight());

		click(activity, R.id.start);
		assertTrue(video.getPlayState());
		assertEquals(View.GONE, shot.getVisibility());
		activity.onBackPressed();
	}

	@Test
	public void aPlayerDestroyedWithoutBackEndsItsTimers() throws Exception {
		startLocationService();
		// Timers already alive before setup, so only the ones this screen starts are counted.
		Set<Thread> before = timers();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
				.putExtra("URL", "20160101_120000");
		ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		Set<Thread> started = timers();
		started.removeAll(before);
		// Setup must start exactly two timers.
		assertEquals(2, started.size());

		screen.pause().stop().destroy();
		for (Thread timer : started) {
			// Each timer gets up to 5 s to end before it counts as still running.
			timer.join(5000);
			assertFalse(timer.isAlive());
		}
	}

	/**
	 * java.util.Timer names its threads Timer-0, Timer-1 and so on, so the prefix finds every such
	 * thread in the JVM, whoever made it.
	 */
	private static Set<Thread> timers() {
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Timer-"))
				timers.add(thread);
		return timers;
	}
}
