/*
 * Stand-in for the old LibVLC Android API's utility class (the media engine can't be had).
 */
package org.videolan.libvlc;

import android.os.Build;

public class LibVlcUtil {
	public static boolean isICSOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
