/*
 * Sets the current window's brightness from a 0–255 value.
 */
package com.velmelio.dfss.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 屏幕亮度调节（只作用于当前窗口）
 */
public class ScreenUtils {

	// brightness：0~255
	public static void setScreenBrightness(int brightness, Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Converted to the window's 0–1 scale: 128 gives about 0.50 and 255 gives 1.0.
		lp.screenBrightness = brightness / 255.0f;
		activity.getWindow().setAttributes(lp);
	}
}
