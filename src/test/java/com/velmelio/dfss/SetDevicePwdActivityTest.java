/*
 * Drives SetDevicePwdActivity through change, which fills in the old, new and repeated passwords,
 * taps save and waits for the screen to finish. The outcome is read from the latest toast, from
 * wifiPwd in the ChangeWiFi preferences, and from setap. setap sends the camera its own change
 * request with the same old and new password, so an OK reply shows which password the camera holds
 * without changing it. The first two tests put a WEP network named xCamera in the scan results;
 * the third opens the screen without it.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.sun.net.httpserver.HttpServer;
import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.http.HttpRequest;

import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetDevicePwdActivityTest extends CameraTestSupport {

	@Test
	public void thePasswordIsChangedAndAWrongOldOneRefused() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("xCamera", "00:11:22:33:44:55", "[WEP]", -50, 2412)));

		// This change succeeds, so the camera accepted 12345 as the old password.
		change("12345", "54321");
		assertEquals("修改热点密码成功，重启设备后生效", ShadowToast.getTextOfLatestToast());
		assertEquals("54321", RuntimeEnvironment.getApplication().getSharedPreferences("ChangeWiFi", 0).getString("wifiPwd", null));
		// The camera now takes 54321 as its old password.
		assertEquals("OK, password changed.", setap("54321", "54321"));

		// 12345 is no longer the old password, so this change fails and the camera keeps 54321.
		change("12345", "11111");
		assertEquals("修改热点密码失败", ShadowToast.getTextOfLatestToast());
		assertEquals("OK, password changed.", setap("54321", "54321"));

		// A camera gone from the network has changed nothing.
		camera.stop();
		// With the camera stopped the request reaches nothing: the failure toast shows and the
		// stored password stays 54321.
		change("54321", "11111");
		assertEquals("修改热点密码失败", ShadowToast.getTextOfLatestToast());
		assertEquals("54321", RuntimeEnvironment.getApplication().getSharedPreferences("ChangeWiFi", 0).getString("wifiPwd", null));
	}

	/** A camera that answers the change with a bare "OK" has changed it. */
	@Test
	public void aShortReplyIsTakenAsTheChange() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("xCamera", "00:11:22:33:44:55", "[WEP]", -50, 2412)));
		// The usual camera is stopped so that a bare HttpServer can take its address on port 80
		// and answer setap with just the 2 bytes OK.
		camera.stop();
		HttpServer http = HttpServer.create(new InetSocketAddress(CameraConnection.CameraServerURL.IP, 80), 0);
		http.createContext("/cgi-bin/setap", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("OK".getBytes());
			exchange.close();
		});
		http.start();
		try {
			change("12345", "54321");
			assertEquals("修改热点密码成功，重启设备后生效", ShadowToast.getTextOfLatestToast());
		} finally {
			// Stopped even when the assertion fails, which frees port 80 for the tests that
			// follow.
			http.stop(0);
		}
	}

	/** The screen opens when the phone's network is not in the scan list. */
	@Test
	public void theScreenOpensOffTheScanList() {
		assertFalse(Robolectric.buildActivity(SetDevicePwdActivity.class).setup().get().isFinishing());
	}

	/**
	 * New and repeat always match here, so only the old password decides the outcome.
	 */
	private void change(String old, String now) throws Exception {
		final SetDevicePwdActivity activity = Robolectric.buildActivity(SetDevicePwdActivity.class).setup().get();
		type(activity, R.id.edit_deviceold, old);
		type(activity, R.id.edit_devicenew, now);
		type(activity, R.id.edit_devicerepeat, now);
		click(activity, R.id.tv_savedpwd);
		await(() -> activity.isFinishing());
	}

	private static String setap(String old, String now) {
		// Returns the camera's reply text. The passwords go into the query string as they are,
		// which works for these digit-only values.
		return HttpRequest.doGet(CameraConnection.CameraServerURL.SETAP + "?old_passwd=" + old + "&new_passwd=" + now);
	}
}
