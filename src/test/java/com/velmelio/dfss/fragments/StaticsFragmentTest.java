/*
 * Tests the statistics tab of MainActivity. The main test logs in, grants fine location and
 * enables GPS, then seeds two earlier trips and connects the camera. It feeds fixes through fix
 * and watches SpeedPanelView's speed and its static odometer. Stopping the camera must then end
 * the trip, log it in the usage list and add it to the totals that HistoryActivity and
 * ShareAppActivity show. The other tests check three things: a panel built in code measures like
 * the inflated one, a logged-out user is asked to log in, and a destroyed screen leaves
 * LocationService's static mCallbacks list as it was. controller is kept in a field so that @After
 * can tear down whatever screen a test built.
 */
package com.velmelio.dfss.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelio.dfss.CameraTestSupport;
import com.velmelio.dfss.HistoryActivity;
import com.velmelio.dfss.LocationService;
import com.velmelio.dfss.MainActivity;
import com.velmelio.dfss.R;
import com.velmelio.dfss.ShareAppActivity;
import com.velmelio.dfss.utils.UsageRecord;
import com.velmelio.dfss.view.SpeedPanelView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StaticsFragmentTest extends CameraTestSupport {

	private ActivityController<MainActivity> controller;

	@After
	public void closeScreen() {
		// Null when a test built no controller, as the last test does.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** A GPS fix north of the start, n * 0.0003° (about 33 m) away. */
	private static void fix(LocationManager gps, double n, float speed, float accuracy) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// 0.0003° of latitude is about 33.4 m, so n = 5 is about 167 m north of n = 0.
		fix.setLatitude(31.2 + n * 0.0003);
		fix.setLongitude(121.5);
		fix.setSpeed(speed);
		fix.setAccuracy(accuracy);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(gps).simulateLocation(fix);
		// Two seconds of main-looper time after each fix lets the queued work run and spaces the
		// fixes out in looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void aDriveMovesSpeedAndOdometerAndIsLoggedWhenTheCameraGoes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("shared_login", Context.MODE_PRIVATE).edit().putBoolean("login", true).commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager gps = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// two earlier trips: 2 h and 1.5 h, 120 km and 45.5 km
		MainActivity.getAppData().insertUsageRecord(new UsageRecord("2026-12-01", "08:00:00", "10:00:00", 120000f, 60f));
		MainActivity.getAppData().insertUsageRecord(new UsageRecord("2026-12-01", "12:00:00", "13:30:00", 45500f, 30f));
		// the service, started by the screen, sees the camera after the tab is up
		final LocationService service = connectCamera();
		final SpeedPanelView panel = (SpeedPanelView) activity.findViewById(R.id.speedpanel);

		// Six good fixes, n = 0 to 5, at 15 m/s with 10 m accuracy. After the third one, a single
		// fix at n = 30 with 80 m accuracy is slipped in.
		for (int n = 0; n < 6; n++) {
			fix(gps, n, 15f, 10f);
			if (n == 2) {
				fix(gps, 30, 15f, 80f); // a poor fix far off: not counted
			}
		}
		// 15 m/s shows as 54 km/h; five steps of about 33 m
		await(() -> panel.getSpeed() == 54 && (Integer) ReflectionHelpers.getStaticField(SpeedPanelView.class, "odometer") > 160);
		int odometer = ReflectionHelpers.getStaticField(SpeedPanelView.class, "odometer");
		// Together with the wait, this bounds the odometer to between 161 and 174. Five steps make
		// about 167 m, while a detour to n = 30 and back would add well over a kilometre.
		assertTrue("odometer " + odometer, odometer < 175);

		// the camera goes, and the service's own check sees it with no screen asking
		camera.stop();
		// The speed falls back to 0 once the service notices the camera is gone.
		await(() -> panel.getSpeed() == 0);
		click(activity, R.id.image_left);
		click(activity, R.id.image_right);
		ListView log = (ListView) activity.findViewById(R.id.usagelog);
		assertEquals(View.VISIBLE, log.getVisibility());
		// Only one row, the trip just logged, even though two trips were seeded.
		assertEquals(1, log.getAdapter().getCount());
		TextView summary = (TextView) log.getAdapter().getView(0, null, log).findViewById(R.id.summery);
		UsageRecord trip = (UsageRecord) log.getAdapter().getItem(0);
		// The logged distance in metres, cut to an int, must equal the odometer.
		assertEquals(odometer, (int) trip.mDistance);
		// Shown in kilometres with two decimals, so for example 167 m becomes 0.17.
		assertTrue(summary.getText().toString().startsWith(String.format("行驶 %.2f 公里", trip.mDistance / 1000)));

		click(activity, R.id.layout_history);
		HistoryActivity history = next(activity, HistoryActivity.class);
		// 2 h plus 1.5 h plus a drive of a few seconds is shown as 3, so the hours are cut, not
		// rounded up.
		assertEquals("累计驾驶时长 3 小时", ((TextView) history.findViewById(R.id.his_time)).getText().toString());
		// 120 km plus 45.5 km plus about 0.17 km is shown as 165.
		assertEquals("累计行驶里程 165 公里", ((TextView) history.findViewById(R.id.his_mileage)).getText().toString());
		click(activity, R.id.static_share_app);
		ShareAppActivity card = next(activity, ShareAppActivity.class);
		assertEquals("我已累计驾驶 3 小时", ((TextView) card.findViewById(R.id.share_time)).getText().toString());
		assertEquals("安全行驶 165 公里", ((TextView) card.findViewById(R.id.share_mileage)).getText().toString());
	}

	@Test
	public void aPanelBuiltWithAStyleMeasuresAsTheLayoutsOne() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		SpeedPanelView panel = (SpeedPanelView) controller.get().findViewById(R.id.speedpanel);
		// Built in code with a null AttributeSet and style 0, it must measure to the same height
		// as the inflated panel at an exact 300 px.
		SpeedPanelView styled = new SpeedPanelView(controller.get(), null, 0);
		int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
		panel.measure(width, width);
		styled.measure(width, width);
		assertEquals(panel.getMeasuredHeight(), styled.getMeasuredHeight());
	}

	@Test
	public void loggedOutTheHistoryAndShareButtonsAskToLogIn() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// One message per button, in the order of buttons.
		String[] asked = new String[4];
		int[] buttons = { R.id.layout_history, R.id.image_share, R.id.static_share_app, R.id.static_share_picture };
		for (int i = 0; i < buttons.length; i++) {
			click(activity, buttons[i]);
			asked[i] = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		}
		// History asks with its own message, while the three share entries all use the same one.
		assertEquals("[查看历史记录请先登录, 使用分享功能请先登录, 使用分享功能请先登录, 使用分享功能请先登录]", Arrays.toString(asked));
	}

	@Test
	public void aClosedScreenLeavesNoCameraCallbackBehind() {
		// Read by reflection. The same list object is checked again afterwards, so the two sizes
		// show whether one screen's whole life left a registration behind.
		List<?> callbacks = ReflectionHelpers.getStaticField(LocationService.class, "mCallbacks");
		int before = callbacks.size();
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		assertEquals(before, callbacks.size());
	}
}
