package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SelectWifiActivityTest extends CameraTestSupport {

	@Test
	public void joiningTheCameraLeavesThePhonesNetworkAndQuittingTheAppTakesThePhoneBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo home = ShadowWifiInfo.newInstance();
		shadowOf(home).setSSID("home");
		shadowOf(home).setNetworkId(7);
		shadowOf(wifi).setConnectionInfo(home);
		wifi.enableNetwork(7, false);
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("xCamera", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
		final LocationService service = startLocationService();
		await(() -> service.getCamemraConnected());

		final SelectWifiActivity select = Robolectric.buildActivity(SelectWifiActivity.class).setup().get();
		await(() -> ((TextView) select.findViewById(R.id.text_wifiName)).getText().toString().equals("xCamera"));
		type(select, R.id.edit_wifiPwd, "12345678");
		click(select, R.id.btn_saveWifi);
		SharedPreferences changeWifi = context.getSharedPreferences("ChangeWiFi", Context.MODE_PRIVATE);
		assertEquals(7, changeWifi.getInt("connectWiFiID", -1));
		assertFalse(shadowOf(wifi).isNetworkEnabled(7));
		WifiConfiguration camera = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"xCamera\"", camera.SSID);
		assertEquals(Pair.create(camera.networkId, true), shadowOf(wifi).getLastEnabledNetwork());
		await(() -> select.isFinishing());
		assertEquals("xCamera", changeWifi.getString("wifiName", ""));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
		assertEquals(Pair.create(7, true), shadowOf(wifi).getLastEnabledNetwork());
	}
}
