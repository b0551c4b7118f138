package com.velmelio.dfss;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.stubs.camera.CameraStandIn;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Each test gets a camera stand-in at dfss.camera.ip with an empty folder for its SD card, and the
 * phone on the camera's Wi-Fi with a route to it, as the app server's stand-in beside it.
 */
@Config(shadows = { CameraTestSupport.RoutedConnectivityManager.class, CameraTestSupport.LegacyGpsLocationManager.class })
public abstract class CameraTestSupport extends ServerTestSupport {

	// The rule gives each test a fresh folder and deletes it after the test.
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected CameraStandIn camera;
	protected File sdCard;
	private LocationService service;

	@Before
	public void startCamera() throws Exception {
		sdCard = folder.newFolder("sdcard");
		camera = new CameraStandIn(sdCard);
		camera.start(CameraConnection.CameraServerURL.IP);
		joinWifi("xCamera", true);
	}

	@After
	public void stopCamera() {
		// The service exists only if the test started it.
		if (service != null) {
			service.onDestroy();
		}
		camera.stop();
	}

	/** The phone's Wi-Fi: connected to the given network or not. */
	protected static void joinWifi(String ssid, boolean connected) {
		Context context = RuntimeEnvironment.getApplication();
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		// Arguments: detailed state, Wi-Fi type, subtype 0, available, and state.
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		if (connected) {
			// A disconnected network is not made the active one.
			shadowOf(connectivity).setActiveNetworkInfo(info);
		}
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID(ssid);
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi stays switched on even when the phone is not connected.
		manager.setWifiEnabled(true);
		shadowOf(manager).setConnectionInfo(wifi);
	}

	/** LocationService as the OS creates it when MainActivity starts it; destroyed after the test. */
	protected LocationService startLocationService() {
		service = Robolectric.buildService(LocationService.class).create().get();
		return service;
	}

	/** LocationService started, once it has seen the camera. */
	protected LocationService connectCamera() throws Exception {
		final LocationService service = startLocationService();
		// This returns only once the service reports the camera as connected.
		await(() -> service.getCameraConnected());
		return service;
	}

	/** A phone on Wi-Fi has a route to the hosts of that network. */
	@Implements(ConnectivityManager.class)
	public static class RoutedConnectivityManager extends ShadowConnectivityManager {
		@Implementation
		protected boolean requestRouteToHost(int networkType, int hostAddress) {
			NetworkInfo info = getNetworkInfo(networkType);
			// The route depends only on whether that network type is connected. The host address
			// is not looked at, so every host is reachable.
			return info != null && info.isConnected();
		}
	}

	/** The GpsStatus listeners that Android keeps for an app targeting SDK 22 (Robolectric refuses them after SDK 30). */
	@Implements(LocationManager.class)
	public static class LegacyGpsLocationManager extends ShadowLocationManager {
		/**
		 * Kept so that remove has something to remove. Nothing here ever notifies them.
		 */
		private final Set<GpsStatus.Listener> listeners = new HashSet<GpsStatus.Listener>();

		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			// Always returns true, also for a listener that was already registered.
			return listeners.add(listener) || true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
			listeners.remove(listener);
		}
	}
}
