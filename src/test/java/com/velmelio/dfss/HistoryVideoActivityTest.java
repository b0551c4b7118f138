/*
 * Plays a recorded clip in HistoryVideoActivity, named by its URL extra. It checks pausing, frame
 * capture and editing, playback without LocationService, and the close on a view intent that
 * carries no clip. Native graphics mode keeps the captured frames real bitmaps with their true
 * widths. Each test destroys the screen it built, so its player and timers stop.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryVideoActivityTest extends CameraTestSupport {

	@Test
	public void pausingAClipShowsItsFrameForEditingAndPlayingHidesIt() throws Exception {
		startLocationService();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryVideoActivity.class)
				.putExtra("URL", "20160101_120000");
		ActivityController<HistoryVideoActivity> screen = Robolectric.buildActivity(HistoryVideoActivity.class, intent).setup();
		HistoryVideoActivity activity = screen.get();
		IjkVideoView video = (IjkVideoView) activity.findViewById(R.id.video_view);
		assertTrue(video.isPlaying());

		long now = SystemClock.uptimeMillis();
		// A touch shows the player's controls, which sit in a window of their own, the newest one
		// the window manager holds.
		video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		// The pause button has the platform's own id, looked up by name in the system resources.
		View pause = windows.get(windows.size() - 1).findViewById(Resources.getSystem().getIdentifier("pause", "id", "android"));
		pause.performClick();
		// Runs the work the pause posts, which brings up the captured frame.
		shadowOf(activity.getMainLooper()).idle();

		ImageView frame = (ImageView) activity.findViewById(R.id.image_zoom);
		assertEquals(View.VISIBLE, frame.getVisibility());
		// The frame is captured at the video view's full width.
		assertEquals(video.getWidth(), ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth());
		click(activity, R.id.video_shot_edit);
		String edited = started(activity, ImageFilterActivity.class).getStringExtra("imagePath");
		// The file handed to ImageFilterActivity holds the same frame at that width.
		assertEquals(video.getWidth(), BitmapFactory.decodeFile(edited).getWidth());

		// The same button resumes playback.
		pause.performClick();
		assertTrue(video.isPlaying());
		assertEquals(View.GONE, frame.getVisibility());
		screen.pause().stop().destroy(); // ends its pauseRec timer
	}

	@Test
	public void aClipPlaysWhileTheLocationServiceIsNotRunning() throws Exception {
		// No instance means the service has not been started in this test.
		assertNull(LocationService.getInstance());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryVideoActivity.class)
				.putExtra("URL", "20160101_120000");
		ActivityController<HistoryVideoActivity> screen = Robolectric.buildActivity(HistoryVideoActivity.class, intent).setup();
		assertTrue(((IjkVideoView) screen.get().findViewById(R.id.video_view)).isPlaying());
		screen.pause().stop().destroy();
	}

	@Test
	public void aViewIntentWithoutAVideoClosesTheScreen() throws Exception {
		startLocationService();
		Intent intent = new Intent(Intent.ACTION_VIEW).setClass(RuntimeEnvironment.getApplication(), HistoryVideoActivity.class);
		// Only create is run, because the screen is expected to finish in onCreate when the intent
		// names no clip.
		ActivityController<HistoryVideoActivity> screen = Robolectric.buildActivity(HistoryVideoActivity.class, intent).create();
		assertTrue(screen.get().isFinishing());
		screen.destroy();
	}
}
