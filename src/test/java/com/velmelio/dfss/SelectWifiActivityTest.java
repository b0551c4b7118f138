/*
 * Exercises SelectWifiActivity against a shadowed WifiManager and the camera that connectCamera
 * brings up. Each test sets the phone's current network or scan results, builds the screen, then
 * drives it with the inherited type and click helpers and waits on it with await and poll, which
 * keep running the main looper so the screen's posted work happens. Results are read from the
 * ChangeWiFi preferences, the configured networks, the toasts and the camera's received clock.
 * scan sets the next scan's networks, and shownName reads the name the screen has picked. Two
 * tests depend on timing: one waits just over a second between taps, and the other leaves time for
 * a leftover timer to act.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelio.dfss.stubs.camera.CameraStandIn;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SelectWifiActivityTest extends CameraTestSupport {

	/** MainActivityTest takes the phone back to the network kept in connectWiFiID. */
	@Test
	public void joiningTheCameraLeavesThePhonesNetworkAndSetsTheCamerasClock() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The phone starts on network 7, named home, so the save has a known id to record and
		// later to disable.
		WifiInfo home = ShadowWifiInfo.newInstance();
		shadowOf(home).setSSID("home");
		shadowOf(home).setNetworkId(7);
		shadowOf(wifi).setConnectionInfo(home);
		// Enabling 7 first means the later isNetworkEnabled(7) check shows that saving turned it
		// off, not that it was never on.
		wifi.enableNetwork(7, false);
		// One WPA2 network named xCamera, so it is the one the screen picks once the scan reaches
		// it.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("xCamera", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
		connectCamera();

		final SelectWifiActivity select = Robolectric.buildActivity(SelectWifiActivity.class).setup().get();
		// The name appears only after the scan results reach the screen, so the test waits instead
		// of reading at once.
		await(() -> ((TextView) select.findViewById(R.id.text_wifiName)).getText().toString().equals("xCamera"));
		type(select, R.id.edit_wifiPwd, "12345678");
		// The clock is read just before the save in the format the camera receives. Every field
		// has a fixed width and runs from year down to seconds, so comparing the strings orders
		// them as times, and this reading and the one taken after bracket the value sent.
		String before = new SimpleDateFormat("yyyyMMddHHmm.ss").format(new Date());
		// click idles the main looper, so the checks that follow see everything the save did on
		// the main thread.
		click(select, R.id.btn_saveWifi);
		SharedPreferences changeWifi = context.getSharedPreferences("ChangeWiFi", Context.MODE_PRIVATE);
		// The default of -1 makes a missing key fail instead of matching.
		assertEquals(7, changeWifi.getInt("connectWiFiID", -1));
		assertFalse(shadowOf(wifi).isNetworkEnabled(7));
		// The camera's network is the first configured one. WifiConfiguration holds the SSID and
		// key of an ASCII network wrapped in double quotes.
		WifiConfiguration camera = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"xCamera\"", camera.SSID);
		assertEquals("\"12345678\"", camera.preSharedKey);
		// The shadow records the last enable as a pair of network id and the disableOthers flag,
		// so this checks that the camera's network was enabled with the others turned off.
		assertEquals(Pair.create(camera.networkId, true), shadowOf(wifi).getLastEnabledNetwork());
		await(() -> select.isFinishing());
		assertEquals("xCamera", changeWifi.getString("wifiName", ""));
		assertEquals("12345678", changeWifi.getString("wifiPwd", null));

		// The camera keeps the time it received in a private field, read here by reflection. It is
		// set asynchronously, so the test waits until it is non-null.
		final Field date = CameraStandIn.class.getDeclaredField("date");
		date.setAccessible(true);
		await(() -> date.get(this.camera) != null);
		String set = (String) date.get(this.camera);
		String after = new SimpleDateFormat("yyyyMMddHHmm.ss").format(new Date());
		// The received value is the failure message, so a miss shows what the camera got.
		assertTrue(set, set.compareTo(before) >= 0 && set.compareTo(after) <= 0);
	}

	/** What the phone's next Wi-Fi scan finds: WPA networks of these names. */
	private static void scan(String... ssids) {
		// Every result shares one BSSID, WPA2 capabilities, -40 dBm and 2412 MHz; only the SSIDs
		// differ, in the order given.
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String ssid : ssids) {
			results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2412));
		}
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(results);
	}

	private static String shownName(SelectWifiActivity select) {
		return ((TextView) select.findViewById(R.id.text_wifiName)).getText().toString();
	}

	@Test
	public void aSecondSaveAfterTheDialogIsClosedWithBackJoinsOnce() throws Exception {
		connectCamera();
		final SelectWifiActivity select = Robolectric.buildActivity(SelectWifiActivity.class).setup().get();
		type(select, R.id.edit_wifiPwd, "12345678");
		// The time of the first tap, so the second tap can be placed just past 1100 ms after it.
		long first = System.currentTimeMillis();
		click(select, R.id.btn_saveWifi); // before any scan result has come
		// The first save opens a dialog, which is dismissed with back rather than with a button.
		ShadowDialog.getLatestDialog().onBackPressed();

		scan("xCamera");
		await(() -> shownName(select).equals("xCamera"));
		// Sleeps for whatever remains of 1100 ms since the first tap. Math.max keeps the sleep at
		// zero when the scan wait already took longer.
		Thread.sleep(Math.max(0, first + 1100 - System.currentTimeMillis())); // past the double-tap guard
		click(select, R.id.btn_saveWifi);
		await(() -> select.isFinishing());
		// A condition that is never true makes poll just run the main looper for 2.5 s, giving a
		// repeated join time to show its toast.
		poll(2500, () -> false);
		// A single toast in all means the join ran once.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void refreshingTwiceLeavesNoTimerToUndoTheChoice() throws Exception {
		startLocationService();
		final SelectWifiActivity select = Robolectric.buildActivity(SelectWifiActivity.class).setup().get();
		// Refresh is tapped before any result exists, and the scan then supplies two networks.
		click(select, R.id.refresh_wifi);
		scan("xCamera", "home");
		await(() -> shownName(select).equals("xCamera"));
		// A second of looper time with nothing to wait for.
		poll(1000, () -> false);

		((ListView) select.findViewById(R.id.list_wifi)).performItemClick(null, 1, 1);
		// 1.5 s more of looper time, long enough for a timer left by either refresh to put xCamera
		// back.
		poll(1500, () -> false);
		assertEquals("home", shownName(select));
	}
}
