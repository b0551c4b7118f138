package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelio.dfss.adapter.DeviceAdapter;
import com.velmelio.dfss.http.CameraConnection;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceSetActivityTest extends CameraTestSupport {

	/** The list the screen shows once the camera has answered. */
	private static ListView openList() throws Exception {
		DeviceSetActivity activity = Robolectric.buildActivity(DeviceSetActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.device_list1);
		await(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * The switch shows the camera's "on": a first tap turns the camera's audio off, a second on again,
	 * each confirmed by a toast, and no thread of the switch's is left running.
	 */
	@Test
	public void theAudioSwitchShowsAndSetsTheCamerasAudioState() throws Exception {
		connectCamera();
		final ListView list = openList();
		// The list gets a size and a layout so its rows exist as children; getChildAt only returns
		// rows that were laid out.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// Row 4 holds the audio switch, under the id video_switch.
		View audio = list.getChildAt(4).findViewById(R.id.video_switch);

		// A lone ACTION_UP is enough to toggle the switch; no ACTION_DOWN is sent.
		audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		await(() -> "录音关闭".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("audio_rec_state=0", CameraConnection.getAudioRecordState());
		audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		await(() -> "录音开启".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("audio_rec_state=1", CameraConnection.getAudioRecordState());
		// The prefix match also covers DeviceAdapter's inner classes, so the wait ends only when
		// none of their work is still running.
		await(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().startsWith(DeviceAdapter.class.getName())));
	}

	/** A camera that stops answering after it was seen leaves the list shown, with no device ID. */
	@Test
	public void theListIsShownWhenTheCameraStopsAnswering() throws Exception {
		connectCamera();
		// Stopped after connectCamera has seen it, so the screen asks a camera that no longer
		// answers.
		camera.stop();
		// Row 5 is the device ID row; a single space, not an empty text, means there is no ID.
		assertEquals(" ", ((TextView) openList().getAdapter().getView(5, null, null).findViewById(R.id.text_deviceno)).getText().toString());
	}
}
