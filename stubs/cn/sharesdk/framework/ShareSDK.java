/*
 * Stand-in for ShareSDK (social sharing services), which no registry here serves. It sends
 * nothing: each platform keeps what it was asked to share and tells its listener the share went
 * through (see Platform).
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	/** One platform per name, so a listener set on it stays with it. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform();
			platforms.put(name, platform);
		}
		return platform;
	}
}
