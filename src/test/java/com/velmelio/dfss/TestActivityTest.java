/*
 * Covers screens that the tests open directly. rows turns any adapter into the strings its items
 * print. fix builds a GPS location at longitude 116.4, speed 5 m/s and accuracy 10 m, with its
 * elapsed-realtime clock set to the given second. The first test feeds fixes through the shadow
 * LocationManager and waits on LocationService's distance. The second waits for the clip list to
 * load from the camera's storage. The third holds the camera back while the overlay opens, then
 * lets it answer.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velmelio.dfss.view.MyCameraView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The screens that no other screen starts: TestActivity, SaveRecord, AjustActivity. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest extends CameraTestSupport {

	private static List<String> rows(ListAdapter adapter) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getItem(i).toString());
		}
		return rows;
	}

	private static Location fix(double latitude, int second) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(116.4);
		location.setSpeed(5f);
		location.setAccuracy(10f);
		// Nanoseconds: second 1 becomes 1000000000 and second 3 becomes 3000000000, so the two
		// fixes are 2 s apart.
		location.setElapsedRealtimeNanos(second * 1000000000L);
		return location;
	}

	@Test
	public void theTestScreenListsTheFixesAndTheDistance() throws Exception {
		connectCamera();
		ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class).setup();
		TestActivity activity = screen.get();
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).simulateLocation(fix(39.9, 1));
		shadowOf(gps).simulateLocation(fix(39.901, 3));
		// The fixes are 0.001° of latitude apart, roughly 111 m. The test needs the distance only
		// to be positive before asking the screen for it.
		await(() -> LocationService.getDistance() > 0);
		click(activity, R.id.getDistance);

		List<String> rows = rows(((ListView) activity.findViewById(R.id.listview)).getAdapter());
		// A header row, one row per fix with its longitude, latitude and speed, then the distance
		// followed by the last fix's latitude and longitude.
		assertEquals("[this is the list of data, Long: 116.4 Latit:39.9 Speed: 5.0, Long: 116.4 Latit:39.901 Speed: 5.0, "
				+ LocationService.getDistance() + " 39.901 116.4]", rows.toString());
		screen.destroy(); // it takes no more fixes
	}

	@Test
	public void theRecordListShowsTheCamerasClips() throws Exception {
		// Empty files on the camera's storage named by date and time. The list shows them without
		// the .mkv extension, in this order.
		new File(sdCard, "20160102_080000.mkv").createNewFile();
		new File(sdCard, "20160102_081000.mkv").createNewFile();
		connectCamera();
		final SaveRecord records = Robolectric.buildActivity(SaveRecord.class).setup().get();
		// The adapter is set once the clip list arrives, so the test waits for it.
		await(() -> records.getListAdapter() != null);
		assertEquals("[20160102_080000, 20160102_081000]", rows(records.getListAdapter()).toString());
	}

	@Test
	public void theAimingOverlayPlaysTheCameraAndClosesOnSave() throws Exception {
		startLocationService();
		Thread slowCamera = AdjustCameraActivityTest.holdCamera(camera);
		AjustActivity aim = Robolectric.buildActivity(AjustActivity.class).setup().get();
		assertTrue(slowCamera.isAlive()); // the screen is up while the camera has not answered
		// Interrupting the holding thread lets the camera answer, and after that the view must
		// reach playing.
		slowCamera.interrupt();
		AdjustCameraActivityTest.awaitPlaying((MyCameraView) aim.findViewById(R.id.cameraview));
		click(aim, R.id.adjust_save);
		// Save finishes the overlay within the click's looper idle, with no further wait.
		assertTrue(aim.isFinishing());
	}
}
