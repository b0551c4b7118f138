/*
 * Opens SetDeviceNameActivity with xCamera as its devicename extra, types a new name and saves.
 * Once the screen finishes, the success toast and the wifiName stored in the ChangeWiFi
 * preferences must both show the hotspot's new name.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetDeviceNameActivityTest extends CameraTestSupport {

	@Test
	public void theCamerasWifiIsRenamed() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetDeviceNameActivity.class)
				.putExtra("devicename", "xCamera");
		final SetDeviceNameActivity activity = Robolectric.buildActivity(SetDeviceNameActivity.class, intent).setup().get();
		type(activity, R.id.edit_dname, "Car Camera");
		click(activity, R.id.tv_savedname);
		// The checks read only what is there once the screen has finished.
		await(() -> activity.isFinishing());

		assertEquals("修改热点名称成功，重启设备后生效", ShadowToast.getTextOfLatestToast());
		assertEquals("Car Camera", activity.getSharedPreferences("ChangeWiFi", 0).getString("wifiName", null));
	}
}
