package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends CameraTestSupport {

	@Test
	public void notRemindingOfGpsAgainKeepsTheGpsDialogAwayFromTheStatisticsTab() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences login = context.getSharedPreferences("shared_login", Context.MODE_PRIVATE);
		login.edit().putBoolean("login", true).commit();
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		final LocationService service = startLocationService();
		await(() -> service.getCamemraConnected());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		click(main, R.id.statics);
		AlertDialog gps = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("车道偏离预警需打开GPS", shadowOf(gps).getMessage().toString());
		gps.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(login.getBoolean("gps_remind", true));

		ShadowAlertDialog.reset();
		click(main, R.id.statics);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
