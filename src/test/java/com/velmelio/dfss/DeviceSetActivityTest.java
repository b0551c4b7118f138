package com.velmelio.dfss;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.velmelio.dfss.http.CameraConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceSetActivityTest extends CameraTestSupport {

	/** The switch shows the camera's "on": a first tap turns the camera's audio off, a second on again. */
	@Test
	public void theAudioSwitchShowsAndSetsTheCamerasAudioState() throws Exception {
		connectCamera();
		DeviceSetActivity activity = Robolectric.buildActivity(DeviceSetActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.device_list1);
		await(() -> list.getAdapter() != null);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		View audio = list.getChildAt(4).findViewById(R.id.video_switch);

		audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		await(() -> CameraConnection.getAudioRecordState().equals("audio_rec_state=0"));
		audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		await(() -> CameraConnection.getAudioRecordState().equals("audio_rec_state=1"));
	}
}
