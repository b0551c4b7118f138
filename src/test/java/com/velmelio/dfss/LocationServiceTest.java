/*
 * Checks how LocationService detects the camera. Registered callbacks must hear a connect, then a
 * disconnect when the phone moves to another WiFi network. The camera must still be found when the
 * only route allowed leads to its own address.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.ConnectivityManager;
import android.net.NetworkUtils;

import com.velmelio.dfss.http.CameraConnection;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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
		// Added through a static method before connecting, so the connect event is heard, and
		// removed in finally so later tests get no calls.
		LocationService.addCameraCallback(callback);
		try {
			final LocationService service = connectCamera();

			joinWifi("home", false);
			assertFalse(service.getCameraConnected());
			// Exactly one connect, then one disconnect, with no repeats.
			assertEquals("[connected, disconnected]", events.toString());
		} finally {
			LocationService.removeCameraCallback(callback);
		}
	}

	/** The camera is seen through a route to its own address. */
	@Test
	@Config(shadows = CameraRouteConnectivityManager.class)
	public void theCameraIsSeenThroughARouteToItsOwnAddress() throws Exception {
		connectCamera();
	}

	/** A route only to the camera's address, read from the int as Android reads it (first octet lowest). */
	@Implements(ConnectivityManager.class)
	public static class CameraRouteConnectivityManager extends RoutedConnectivityManager {
		@Implementation
		protected boolean requestRouteToHost(int networkType, int hostAddress) {
			// Any host but the camera's is refused a route, and for the camera the parent class
			// decides; for example, the int 0x0100007F turns into 127.0.0.1.
			return NetworkUtils.intToInetAddress(hostAddress).getHostAddress().equals(CameraConnection.CameraServerURL.IP)
					&& super.requestRouteToHost(networkType, hostAddress);
		}
	}
}
