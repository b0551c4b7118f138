/*
 * Walks one ROM update through three UpdateRomActivity screens, each opened by open with its
 * isconnect flag and held until its status text matches exactly, so the checks run after the
 * version lookups are done. The first screen stores the camera's version in shared_login. The
 * second, on home Wi-Fi, downloads the server's image through DownLoadActivity into external
 * storage under the file name 1.0.1. The third, back on the camera, sends that file to the camera,
 * whose storage and getRomVersion then show the new version.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.stubs.server.AppServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The camera's ROM (getver 1.0.0) against the server's (1.0.1): found, downloaded, then put on the camera. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRomActivityTest extends CameraTestSupport {

	/** UpdateRomActivity as DeviceSetActivity opens it, once it shows the given status. */
	private static UpdateRomActivity open(boolean cameraConnected, String status) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateRomActivity.class)
				.putExtra("isconnect", cameraConnected);
		UpdateRomActivity rom = Robolectric.buildActivity(UpdateRomActivity.class, intent).setup().get();
		// The whole status string must match, not just a part of it.
		await(() -> ((TextView) rom.findViewById(R.id.tv_update)).getText().toString().equals(status));
		return rom;
	}

	@Test
	public void theServersNewerRomIsDownloadedThenPutOnTheCameraWhichReportsItsVersion() throws Exception {
		// Connected to the camera, the first screen reports no update and records the camera's
		// version.
		UpdateRomActivity onCamera = open(true, "当前ROM为最新版本，不需更新");
		assertEquals("1.0.0", onCamera.getSharedPreferences("shared_login", 0).getString("camera_romversion", null));

		joinWifi("home", true);
		UpdateRomActivity fromServer = open(false, "有新版本，建议在WiFi模式下载");
		click(fromServer, R.id.btn_upordown);
		DownLoadActivity download = next(fromServer, DownLoadActivity.class);
		// The same check as a lambda, written as a method reference.
		await(download::isFinishing);
		// The downloaded file, named by version, must match the server's image byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(AppServer.DIR, "files/rom-1.0.1.img").toPath()),
				Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "1.0.1").toPath()));

		joinWifi("xCamera", true);
		UpdateRomActivity toCamera = open(true, "ROM已下载，可以更新");
		assertEquals("当前版本号:1.0.0", ((TextView) toCamera.findViewById(R.id.tv_romno)).getText().toString());
		// The button is enabled while the downloaded image waits, and it is turned off once the
		// update is done.
		assertTrue(toCamera.findViewById(R.id.btn_upordown).isEnabled());
		click(toCamera, R.id.btn_upordown);
		await(() -> "ROM更新完成，重启设备后生效".equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(Files.readAllBytes(new File(AppServer.DIR, "files/rom-1.0.1.img").toPath()),
				Files.readAllBytes(new File(sdCard, "1.0.1").toPath()));
		assertEquals("1.0.1", CameraConnection.getRomVersion());
		assertFalse(toCamera.findViewById(R.id.btn_upordown).isEnabled());
	}
}
