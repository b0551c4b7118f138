package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest extends CameraTestSupport {

	@Test
	public void theCameraIsSeenConnectedOnItsWifiAndGoneWhenTheWifiGoes() throws Exception {
		final List<String> events = new ArrayList<String>();
		LocationService.CameraConnectionCallback callback = new LocationService.CameraConnectionCallback() {
			public void onCameraConnected() {
				events.add("connected");
			}

			public void onCameraDisconnected() {
				events.add("disconnected");
			}
		};
		LocationService.addCameraCallback(callback);
		try {
			final LocationService service = connectCamera();

			joinWifi("home", false);
			assertFalse(service.getCamemraConnected());
			assertEquals("[connected, disconnected]", events.toString());
		} finally {
			LocationService.removeCameraCallback(callback);
		}
	}
}
