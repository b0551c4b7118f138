/*
 * Drives MainActivity's live video tab under Robolectric against the camera that CameraTestSupport
 * supplies; connectCamera, camera, sdCard, await, poll and click are inherited from it. Tests that
 * need the car set up first call configureCamera, which writes camcfg.json into sdCard and hands
 * its MD5 to CameraConnection.saveFile. openLiveVideo then builds the activity and idles the main
 * looper until MyCameraView plays. Lane colours are read back by drawing InfoView onto a Canvas
 * that records each line's paint. The controller field carries the open activity to closeScreen,
 * which tears it down after each test.
 */
package com.velmelio.dfss.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.misgood.lplayer.Player;
import com.velmelio.dfss.CameraTestSupport;
import com.velmelio.dfss.LocationService;
import com.velmelio.dfss.MainActivity;
import com.velmelio.dfss.MainActivityTest;
import com.velmelio.dfss.MusicService;
import com.velmelio.dfss.R;
import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.utils.CamParamConfigUtils;
import com.velmelio.dfss.utils.FTPUtils;
import com.velmelio.dfss.view.AjustView;
import com.velmelio.dfss.view.InfoView;
import com.velmelio.dfss.view.MyCameraView;
import com.velmelio.dfss.xcamera.XCamAlgoResult;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SurveillanceFragmentTest extends CameraTestSupport {

	/**
	 * Set by tests that open MainActivity; a test that destroys the activity itself sets this back
	 * to null so closeScreen does not destroy it twice.
	 */
	private ActivityController<MainActivity> controller;

	@After
	public void closeScreen() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** The camera set up for a car (as MatchingCameraActivity leaves it): camcfg.json saved on it. */
	private void configureCamera() throws Exception {
		// The JSON places the camera 1.3 up with tilt, roll and pan all 0; the last test relies on
		// pan starting at 0 to see the drag raise it above 0.1.
		File cfg = new File(sdCard, "camcfg.json");
		Files.write(cfg.toPath(), ("{\"positionX\":0,\"positionY\":0,\"positionZ\":1.3,\"brandID\":\"1\",\"seriesID\":\"2\","
				+ "\"modelID\":\"3\",\"tilt\":0,\"roll\":0,\"pan\":0,\"vehicleWidth\":1.8,\"versionNum\":\"1.0.0\"}").getBytes());
		// Without this step the screen shows the set-up prompt instead of lanes, as the second
		// test shows.
		CameraConnection.saveFile("camcfg.json", FTPUtils.getFileMD5(cfg));
	}

	/** MainActivity opened on the live video tab; returns once the stream plays. */
	private MainActivity openLiveVideo() throws Exception {
		connectCamera();
		// flag 1 opens the live video tab; setup() runs the activity through create, start and
		// resume.
		controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("flag", 1)).setup();
		final MainActivity activity = controller.get();
		// Advances the main looper's clock by a second so that work the tab posts with a delay can
		// run before await polls isplaying().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> ((MyCameraView) activity.findViewById(R.id.cameraview)).isplaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return activity;
	}

	/** The colours of the lane lines InfoView draws now; none before its first update, which asks for the first draw. */
	private static List<Integer> lanes(View info) {
		final List<Integer> colours = new ArrayList<Integer>();
		// mLaneStatus stays null until InfoView's first update, so an empty list here means no
		// update yet rather than no lines drawn.
		if (ReflectionHelpers.getField(info, "mLaneStatus") == null) {
			return colours;
		}
		// Only drawLines is overridden, so the list holds one colour per drawLines call; the tests
		// expect the left line first.
		info.draw(new Canvas(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLines(float[] points, Paint paint) {
				colours.add(paint.getColor());
			}
		});
		return colours;
	}

	/**
	 * Both lanes start green. A wrapping Player then sets the left lane flag to 1, which must turn
	 * that line yellow and start MusicService exactly once with musicFlag 1. Raising the flag to 2
	 * must start the service again with musicFlag 2.
	 */
	@Test
	public void aConfiguredCameraPlaysWithLanesAndEachRiseOfTheWarningSoundsItsAlarmOnce() throws Exception {
		MainActivityTest.knowSound(R.raw.ldw_ding);
		configureCamera();
		MainActivity activity = openLiveVideo();
		final InfoView info = (InfoView) activity.findViewById(R.id.infoview);
		// Color.GREEN is -16711936, so the expected text is "[-16711936, -16711936]", compared
		// with the list's toString.
		final String green = "[" + Color.GREEN + ", " + Color.GREEN + "]";
		await(() -> lanes(info).toString().equals(green));

		// the car drifts over the left line
		final Player player = ((MyCameraView) activity.findViewById(R.id.cameraview)).getPlayer();
		// A one-element array, because the anonymous Player below can only capture effectively
		// final locals, yet must see the level the test changes later.
		final int[] level = { 1 };
		// Checks that the real player streams the camera's VGA feed over RTSP on port 8554 before
		// it is wrapped.
		assertEquals("rtsp://" + CameraConnection.CameraServerURL.IP + ":8554/LIVE_VGA", ReflectionHelpers.getField(player, "mPath"));
		// From here InfoView reads each frame's result from the real player, with only the left
		// lane flag (index 0) overwritten by level[0].
		info.setPlayer(new Player(activity) {
			@Override
			public XCamAlgoResult qJYhKLNlyTuMERNp() {
				XCamAlgoResult result = player.qJYhKLNlyTuMERNp();
				result.lane_warning_flag[0] = level[0];
				return result;
			}
		});
		// Holds the intent found inside the await lambda, which cannot assign a plain local.
		final Intent[] alarm = new Intent[1];
		await(() -> (alarm[0] = MainActivityTest.startedService(MusicService.class)) != null);
		assertEquals(1, alarm[0].getIntExtra("musicFlag", -1));
		assertEquals("[" + Color.YELLOW + ", " + Color.GREEN + "]", lanes(info).toString());
		// Lets 500 ms pass with a condition that never holds; because the flag stays at 1, no
		// second MusicService start may appear in that time.
		poll(500, () -> false);
		assertNull(MainActivityTest.startedService(MusicService.class));
		// Runs MusicService by hand with the captured intent to check that musicFlag 1 makes its
		// MediaPlayer play.
		MusicService music = Robolectric.buildService(MusicService.class, alarm[0]).create().startCommand(0, 1).get();
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(music, "player")).isPlaying());

		// and on over it: yellow to red
		level[0] = 2;
		// The flag rising from 1 to 2 counts as a new rise and must start the service again.
		await(() -> (alarm[0] = MainActivityTest.startedService(MusicService.class)) != null);
		assertEquals(2, alarm[0].getIntExtra("musicFlag", -1));
	}

	/**
	 * Without configureCamera, the set-up dialog appears over playing video. The camera is then
	 * stopped, restarted and configured, and a switch to the statics tab and back must bring the
	 * video and both lane lines.
	 */
	@Test
	public void withoutAConfigurationTheVideoPlaysAndTheSetUpPromptComesAndOnceSetUpTheLanesToo() throws Exception {
		MainActivity activity = openLiveVideo();
		assertEquals("请先完善设备配置", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// set up while the camera is away; when it is back, the video plays with its lanes
		final MyCameraView video = (MyCameraView) activity.findViewById(R.id.cameraview);
		final InfoView info = (InfoView) activity.findViewById(R.id.infoview);
		camera.stop();
		// The video must first stop, so that the later isplaying() wait proves a fresh start
		// rather than the old stream.
		await(() -> !video.isplaying());
		camera.start(CameraConnection.CameraServerURL.IP);
		configureCamera();
		await(() -> LocationService.getInstance().getCameraConnected());
		// Switching away and back re-enters the surveillance tab, the step expected to start
		// playback again.
		click(activity, R.id.statics);
		click(activity, R.id.surveilance);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> video.isplaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Only the count is checked: two drawLines calls mean both lanes are drawn, whatever their
		// colours.
		await(() -> lanes(info).size() == 2);
	}

	/**
	 * Has no assertion: it passes if the work the opening tab left pending runs through two
	 * seconds of looper time after destroy without throwing.
	 */
	@Test
	public void leavingTheVideoTabWithinASecondOfOpeningItIsQuiet() throws Exception {
		connectCamera();
		controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("flag", 1)).setup();
		controller.pause().stop().destroy();
		// Cleared so that closeScreen does not destroy the activity a second time.
		controller = null;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void theVideoStopsWhenTheCameraGoesAndPlaysAgainWhenItIsBack() throws Exception {
		configureCamera();
		MainActivity activity = openLiveVideo();
		final MyCameraView video = (MyCameraView) activity.findViewById(R.id.cameraview);
		camera.stop();
		await(() -> !video.isplaying());
		camera.start(CameraConnection.CameraServerURL.IP);
		await(() -> LocationService.getInstance().getCameraConnected());

		click(activity, R.id.statics);
		click(activity, R.id.surveilance);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> video.isplaying());
	}

	@Test
	public void theAimingSavePutsCamcfgOnTheCameraByFtpAndNamesIt() throws Exception {
		configureCamera();
		MainActivity activity = openLiveVideo();
		click(activity, R.id.camera_adjust);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adjustlayout).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		AjustView aim = (AjustView) activity.findViewById(R.id.ajustview);
		aim.draw(new Canvas(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)));
		// the upright line dragged 100 px to the right
		float x = aim.getWidth() / 2f, y = aim.getHeight() / 2f;
		// The drag starts at the view's centre and moves 100 px right and 5 px down within 100 ms.
		long t = SystemClock.uptimeMillis();
		aim.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		aim.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + 100, y + 5, 0));
		click(activity, R.id.adjustSave_layout);

		final File onCamera = new File(sdCard, "camcfg.json");
		// From here on, this local camera hides the inherited camera field.
		final CamParamConfigUtils camera = new CamParamConfigUtils();
		// Polls until the parameters read back show pan above 0.1, the sign that the drag reached
		// the saved config.
		await(() -> camera.getXCCameraParam() != null && camera.getXCCameraParam().getPan() > 0.1f);
		assertEquals(0f, camera.getXCCameraParam().getTilt(), 0.01f);
		// The copy under external storage and the one in sdCard are compared as text and must be
		// identical.
		assertEquals(new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "camcfg.json").toPath())),
				new String(Files.readAllBytes(onCamera.toPath())));
	}
}
