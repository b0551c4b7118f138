package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.velmelio.dfss.stubs.camera.CameraStandIn;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class SelectWifiActivityTest extends CameraTestSupport {

	@Test
	public void theCameraWifiIsJoinedAndTheCameraClockSet() throws Exception {
		final LocationService service = startLocationService();
		await(() -> service.getCamemraConnected());
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("xCamera", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
				ShadowScanResult.newInstance("home", "00:11:22:33:44:66", "[WPA2-PSK-CCMP][ESS]", -60, 2437)));

		final SelectWifiActivity activity = Robolectric.buildActivity(SelectWifiActivity.class).setup().get();
		await(() -> ((TextView) activity.findViewById(R.id.text_wifiName)).getText().toString().equals("xCamera"));
		type(activity, R.id.edit_wifiPwd, "12345678");
		String before = new SimpleDateFormat("yyyyMMddHHmm.ss").format(new Date());
		click(activity, R.id.btn_saveWifi);
		await(() -> activity.isFinishing());

		WifiConfiguration added = null;
		for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
			if (config.SSID.equals("\"xCamera\"")) {
				added = config;
			}
		}
		assertEquals("\"12345678\"", added.preSharedKey);
		assertEquals(added.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
		assertEquals("12345678", activity.getSharedPreferences("ChangeWiFi", 0).getString("wifiPwd", null));
		final Field date = CameraStandIn.class.getDeclaredField("date");
		date.setAccessible(true);
		await(() -> date.get(camera) != null);
		String set = (String) date.get(camera);
		String after = new SimpleDateFormat("yyyyMMddHHmm.ss").format(new Date());
		assertTrue(set, set.compareTo(before) >= 0 && set.compareTo(after) <= 0);
	}
}
