/*
 * Checks network state: general availability is delegated to AppUtils, and mobile-data connection
 * is read directly from ConnectivityManager.
 */
package com.velmelio.dfss.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 移动网络状态
 */
public class MobileNetWorkUtils {

	// 是否有可用网络
	public static boolean isNetworkAvailable(Context context) {
		return AppUtils.isNetworkAvailable(context);
	}

	// 移动数据是否已连接；arg未用，调用处传null
	public static boolean getMobileDataState(Context context, Object[] arg) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo returns null on devices without mobile networking, which gives false
		// here.
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnected();
	}
}
