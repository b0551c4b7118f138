package com.velmelio.dfss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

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

@RunWith(RobolectricTestRunner.class)
public class UpdateRomActivityTest extends CameraTestSupport {

	@Test
	public void aDownloadedRomIsPutOnTheCameraWhichThenReportsItsVersion() throws Exception {
		// As the not-connected branch and DownLoadActivity leave it: the server's ROM saved under its version.
		byte[] rom = Files.readAllBytes(new File(AppServer.DIR, "files/rom-1.0.1.img").toPath());
		Files.write(new File(Environment.getExternalStorageDirectory(), "1.0.1").toPath(), rom);
		RuntimeEnvironment.getApplication().getSharedPreferences("shared_login", 0).edit()
				.putString("server_romversion", "1.0.1").putString("app_romversion", "1.0.1").commit();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateRomActivity.class).putExtra("isconnect", true);
		final UpdateRomActivity activity = Robolectric.buildActivity(UpdateRomActivity.class, intent).setup().get();
		final Button button = (Button) activity.findViewById(R.id.btn_upordown);
		await(() -> button.getText().toString().equals("开始更新"));
		click(activity, R.id.btn_upordown);
		await(() -> "ROM更新完成，重启设备后生效".equals(ShadowToast.getTextOfLatestToast()));

		assertArrayEquals(rom, Files.readAllBytes(new File(sdCard, "1.0.1").toPath()));
		assertEquals("1.0.1", CameraConnection.getRomVersion());
		assertEquals(false, button.isEnabled());
	}
}
