package com.velmelio.dfss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.http.ServerConnection;
import com.velmelio.dfss.stubs.camera.CameraStandIn;
import com.velmelio.dfss.stubs.server.AppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: Robolectric hosts the app as a phone would, with the camera's and the app server's
 * stand-ins on loopback (dfss.camera.ip, dfss.server.url). The phone is on the camera's Wi-Fi with a
 * route to it, its GPS reports a drive, and its storage is /mnt/sdcard (/sdcard the same place). The
 * manifest's launcher activity is launched, the services it starts are created as the OS would, and
 * for each of the three tabs the texts on the screen and a PNG of it are left in target/start/.
 * Run: mvn -B -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraTestSupport.RoutedConnectivityManager.class, CameraTestSupport.LegacyGpsLocationManager.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private final File out = new File("target/start");
	private final Map<String, Service> services = new HashMap<String, Service>();
	private Location fix;
	private long nextFix;

	@Test
	public void start() throws Exception {
		out.mkdirs();
		File card = new File(out, "camera-sdcard");
		card.mkdirs();
		CameraStandIn camera = new CameraStandIn(card);
		camera.start(CameraConnection.CameraServerURL.IP);
		AppServer server = new AppServer(ServerConnection.ServerURL.mServerAddress);
		server.start();
		try {
			phone();
			Application app = RuntimeEnvironment.getApplication();
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			// The first activity that answers the launcher intent is started, as a home screen
			// would start it.
			ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
			main.setClassName(app, launcher.activityInfo.name);
			// setup() takes the activity through create, start, resume and visible.
			Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
					.setup().get();
			// Eight seconds let the startup requests and the services they start settle before any
			// tab is shown.
			run(8000);
			int[] tabs = { R.id.statics, R.id.surveilance, R.id.personal };
			String[] names = { "statics", "surveilance", "personal" };
			for (int i = 0; i < tabs.length; i++) {
				activity.findViewById(tabs[i]).performClick();
				run(6000);
				record(activity, names[i]);
			}
		} finally {
			for (Service service : services.values()) {
				service.onDestroy();
			}
			camera.stop();
			server.stop();
		}
	}

	/** Wi-Fi to the camera, a GPS that is on, storage at /mnt/sdcard with /sdcard the same place, sound that plays. */
	private void phone() throws Exception {
		File sdcard = new File("/mnt/sdcard");
		sdcard.mkdirs();
		// The link is made only if /sdcard is missing. Both paths are on the host machine's file
		// system.
		if (!new File("/sdcard").exists()) {
			Files.createSymbolicLink(Paths.get("/sdcard"), sdcard.toPath());
		}
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		CameraTestSupport.joinWifi("xCamera", true);
		// Every media source reports 3000 ms long and prepares with no delay, so sounds play to
		// the end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setLocationEnabled(true);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setAccuracy(5f);
		// 15 m/s matches the drive in run(): 30 m every 2 s.
		fix.setSpeed(15f);
	}

	/**
	 * Lets the app run for the given time: the main looper with the clock, the services the app
	 * starts, and a GPS fix every two seconds of a drive north at 15 m/s.
	 */
	private void run(long millis) throws Exception {
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadow = shadowOf(gps);
		// Time moves in 100 ms steps. In each step, the services started since the last step are
		// handled, a fix is sent if one is due, and then the clock advances.
		for (long t = 0; t < millis; t += 100) {
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				String name = intent.getComponent().getClassName();
				Service service = services.get(name);
				// A service is created once and reused afterwards. Later starts only call
				// onStartCommand, as the OS does.
				if (service == null) {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
					services.put(name, service);
				}
				service.onStartCommand(intent, 0, 1);
			}
			// nextFix starts at 0, so the first step sends a fix at once.
			if (SystemClock.elapsedRealtime() >= nextFix) {
				nextFix = SystemClock.elapsedRealtime() + 2000;
				// A new Location each time, so the fix already delivered is never changed.
				fix = new Location(fix);
				// One degree of latitude is about 111,320 m, so 30 / 111320 moves the fix about
				// 0.00027 degrees, 30 m north.
				fix.setLatitude(fix.getLatitude() + 30 / 111320.0);
				fix.setTime(System.currentTimeMillis());
				fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				shadow.simulateLocation(fix);
			}
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** The texts on the screen (the activity, then a dialog over it) and a PNG of each window. */
	private void record(Activity activity, String name) throws Exception {
		try (PrintWriter texts = new PrintWriter(new File(out, name + ".txt"), "UTF-8")) {
			View decor = activity.getWindow().getDecorView();
			texts(decor, texts);
			png(decor, new File(out, name + ".png"));
			// Only the latest dialog, and only while it is still showing.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				texts.println("-- dialog --");
				texts(dialog.getWindow().getDecorView(), texts);
				png(dialog.getWindow().getDecorView(), new File(out, name + "-dialog.png"));
			}
		}
	}

	private static void texts(View view, PrintWriter texts) {
		// Views that are invisible or gone are skipped with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static void png(View view, File file) throws Exception {
		// At least 1x1, because createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}
}
