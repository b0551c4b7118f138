/*
 * Drives the add-device wizard against the simulated camera: the car screen, then the Wi-Fi,
 * installation and camera screens, and finally checks what reached the camera. The camcfg
 * preferences are seeded first, so the wizard has a car, a mounting height and an adjustment to
 * send. The inherited helpers tap each screen's next button and then step to the activity that tap
 * started.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.utils.CamParamConfigUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The add-device wizard: car, Wi-Fi, installation, camera. */
@RunWith(RobolectricTestRunner.class)
public class MatchingCarActivityTest extends CameraTestSupport {

	@Test
	public void theWizardEndsWithTheCarsConfigurationOnTheCamera() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// As SelectModelActivity and AdjustCameraActivity leave it.
		app.getSharedPreferences("camcfg", 0).edit().putString("brandID", "3").putString("seriesID", "31")
				.putString("modelID", "312").putFloat("vehicleWidth", 1.8f).putFloat("positionZ", 1.3f)
				.putFloat("pan", 0.05f).putFloat("tilt", -0.02f).putBoolean("isAdjustSave", true).commit();
		connectCamera();

		MatchingCarActivity car = Robolectric.buildActivity(MatchingCarActivity.class).setup().get();
		// A condition that never holds turns poll into a plain wait of up to 300 ms.
		poll(300, () -> false); // its opening step (leave the camera, Wi-Fi back on) runs first
		click(car, R.id.btn_carnext);
		boolean added = false;
		for (WifiConfiguration config : ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks()) {
			// Wi-Fi configurations keep the SSID and key inside double quotes. The |= keeps a
			// match from any entry, whatever its place in the list.
			added |= config.SSID.equals("\"xCamera\"") && config.preSharedKey.equals("\"12345\"");
		}
		assertTrue(added);
		MatchingWiFiActivity wifi = next(car, MatchingWiFiActivity.class);
		click(wifi, R.id.btn_wifinext);
		MatchingInstallActivity install = next(wifi, MatchingInstallActivity.class);
		click(install, R.id.btn_installnext);
		MatchingCameraActivity cam = next(install, MatchingCameraActivity.class);
		// While this thread lives, the camera leaves requests unanswered, so the tap below can be
		// shown not to block.
		Thread slowCamera = AdjustCameraActivityTest.holdCamera(camera);
		click(cam, R.id.btn_cameranext);
		assertTrue(slowCamera.isAlive()); // the tap has returned while the camera has not answered
		slowCamera.interrupt();
		await(() -> cam.isFinishing());
		assertEquals(0, started(cam, MainActivity.class).getIntExtra("flag", -1));

		// The file the camera wrote to its card must match, byte for byte, what CameraConnection
		// reports as the current camcfg.
		assertEquals(new String(Files.readAllBytes(new File(sdCard, "camcfg.json").toPath()), "UTF-8"), CameraConnection.getCamcfg());
		// z, tilt, pan, vehicleWidth and the three IDs are the seeded values (1.3, -0.02, 0.05,
		// 1.8 and 3/31/312). x, y and roll were never seeded and read 0.0.
		assertEquals("x:0.0 y:0.0 z:1.3 tilt:-0.02\n roll:0.0 pan:0.05 vehicleWidth:1.8 versionNum:1.0.0\n"
				+ " brandID:3 seriesID:31 modelID:312", new CamParamConfigUtils().getXCCameraParam().toString());
	}
}
