/*
 * Checks that the share card reaches Weibo as text plus a picture. weibo installs a package
 * com.sina.weibo labelled 微博 in the shadow package manager. It also hangs a listener on ShareSDK's
 * SinaWeibo platform that copies whatever onComplete reports into the map it returns. The test
 * marks the user as logged in, opens MainActivity, taps its share entry, follows through to
 * ShareAppActivity and taps the Weibo button, then reads text and imagePath from that map.
 * SharePictureActivityTest reuses weibo in the same way.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics, so bitmaps are really encoded and decoded and their sizes can be compared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAppActivityTest extends CameraTestSupport {

	/** Weibo installed under its label, and what it is given to share. */
	static HashMap<String, Object> weibo() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.sina.weibo";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// nonLocalizedLabel gives the package its label without any string resource.
		info.applicationInfo.nonLocalizedLabel = "微博";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		// The map fills only in onComplete. An error or a cancel leaves it empty, so a failed
		// share shows up as null lookups.
		final HashMap<String, Object> shared = new HashMap<String, Object>();
		ShareSDK.getPlatform(SinaWeibo.NAME).setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				shared.putAll(res);
			}

			public void onError(Platform platform, int action, Throwable t) {
			}

			public void onCancel(Platform platform, int action) {
			}
		});
		return shared;
	}

	@Test
	public void theCardIsSharedToWeiboAsAPicture() throws Exception {
		HashMap<String, Object> shared = weibo();
		startLocationService();
		// commit rather than apply, so the flag is written before MainActivity reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("shared_login", Context.MODE_PRIVATE).edit().putBoolean("login", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.static_share_app);
		ShareAppActivity activity = next(main, ShareAppActivity.class);

		click(activity, R.id.share_wb);

		assertEquals("行远智能行车记录仪联动APP", shared.get("text"));
		int width = activity.getWindow().getDecorView().getWidth();
		// The shared picture must be exactly as wide as the screen's window.
		assertEquals(width, BitmapFactory.decodeFile((String) shared.get("imagePath")).getWidth());
	}
}
