package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velmelio.dfss.stubs.camera.CameraStandIn;
import com.velmelio.dfss.view.MyCameraView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * AdjustCameraActivity: aiming at a point in the live video and saving it as the camera's pan and
 * tilt.
 */
@RunWith(RobolectricTestRunner.class)
public class AdjustCameraActivityTest extends CameraTestSupport {

	/**
	 * A camera that answers nothing for 10 s, or until the thread returned is interrupted: the
	 * stand-in answers each request while it holds its own lock, which this thread takes first.
	 */
	static Thread holdCamera(final CameraStandIn camera) throws InterruptedException {
		// The latch lets the caller go only once the thread holds the camera's lock.
		final CountDownLatch held = new CountDownLatch(1);
		Thread thread = new Thread(() -> {
			synchronized (camera) {
				held.countDown();
				try {
					// An interrupt ends the sleep early and releases the lock.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
				}
			}
		});
		thread.start();
		held.await();
		return thread;
	}

	/** Runs the main looper and its clock until the live video plays, which starts 1 s after the port comes. */
	static void awaitPlaying(final MyCameraView video) throws Exception {
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return video.isplaying();
		});
	}

	private static void drag(View view, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A single move 50 ms after the down, then the up at the same point.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void theAimedPointIsSavedAsPanAndTilt() throws Exception {
		connectCamera();
		Thread slowCamera = holdCamera(camera);
		ActivityController<AdjustCameraActivity> screen = Robolectric.buildActivity(AdjustCameraActivity.class).create();
		// create() has returned while the camera still cannot answer, so creating the screen does
		// not wait for it.
		assertTrue(slowCamera.isAlive()); // the screen is made while the camera has not answered
		// The camera is released before start and resume.
		slowCamera.interrupt();
		AdjustCameraActivity activity = screen.start().postCreate(null).resume().visible().get();
		awaitPlaying((MyCameraView) activity.findViewById(R.id.adjust_cameraview));

		View aim = activity.findViewById(R.id.ajust_camera_view);
		// The view has a size only after the layout that visible() brings.
		int w = aim.getWidth(), h = aim.getHeight();
		assertTrue(w > 0 && h > 0);
		aim.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
		drag(aim, w / 2f, h / 2f, 60, 6); // the vertical line 60 px right
		drag(aim, w / 2f, h / 2f, 3, 40); // the horizontal line 40 px down
		click(activity, R.id.layout_adjust_save);

		assertTrue(activity.isFinishing());
		// The camera stand-in's sensor: principal point (320, 240), pixels of 3 um, focal length 2.7 mm.
		float x = (w / 2f + 60) / w * 640, y = (h / 2f + 40) / h * 480;
		SharedPreferences camcfg = activity.getSharedPreferences("camcfg", 0);
		assertTrue(camcfg.getBoolean("isAdjustSave", false));
		// The 1e-5 tolerance allows for the values being stored as floats.
		assertEquals(Math.atan((x - 320) * 3e-6 / 2.7e-3), camcfg.getFloat("pan", 0), 1e-5);
		assertEquals(-Math.atan((y - 240) * 3e-6 / 2.7e-3), camcfg.getFloat("tilt", 0), 1e-5);
	}

	@Test
	public void withoutTheSensorDataSaveClosesWithoutSaving() throws Exception {
		connectCamera();
		// The camera is stopped only after LocationService has seen it connected.
		camera.stop(); // gone since it was last seen: neither its sensor data nor its port can be read
		AdjustCameraActivity activity = Robolectric.buildActivity(AdjustCameraActivity.class).setup().get();
		awaitPlaying((MyCameraView) activity.findViewById(R.id.adjust_cameraview));
		click(activity, R.id.layout_adjust_save);

		assertTrue(activity.isFinishing());
		// Nothing is marked as saved, so any earlier adjustment stays in force.
		assertFalse(activity.getSharedPreferences("camcfg", 0).getBoolean("isAdjustSave", false));
	}
}
