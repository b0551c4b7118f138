/*
 * Static helpers for reading the connected Wi-Fi name and for querying and toggling the Wi-Fi
 * hotspot. Every public call first refreshes the shared WifiManager from the given context. The
 * hotspot calls reach WifiManager's getWifiApState and setWifiApEnabled by reflection and map any
 * reflection failure to a failed state or to false.
 */
package com.velmelio.dfss.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class WiFiManagerUtils {

	/**
	 * This field is reassigned on every public call, so it always reflects the most recent context
	 * passed in.
	 */
	private static WifiManager wifiManager;

	// 初始化WifiManager
	public static void initWifiManager(Context context) {
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

	}

	/**
	 * 获取WIFI名称
	 */
	public static String getWiFiName(Context context) {

		initWifiManager(context);

		// Returns null either when the Wi-Fi service is unavailable or when it reports no
		// connection info.
		if (wifiManager != null) {
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null) {
				return info.getSSID();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public enum WIFI_AP_STATE {
		/**
		 * The constant order matters, because getWifiApState indexes this array with the raw state
		 * number.
		 */
		WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
	}

	/**
	 * 查看WiFi热点是否已经开启
	 */
	public static boolean isWifiApEnabled(Context context) {
		return getWifiApState(context) == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
	}

	/**
	 * 判断WiFi热点的状态，其为私有函数*/
	private static WIFI_AP_STATE getWifiApState(Context context) {

		initWifiManager(context);

		try {
			// The method is looked up by name at run time. If it is absent, the exception is
			// caught and the state is reported as FAILED.
			Method method = wifiManager.getClass().getMethod("getWifiApState");
			int state = (Integer) method.invoke(wifiManager);
			if (state > 10) {// 大于10的状态值减去10，映射到枚举下标
				state = state - 10;
			}
			// For example, 13 becomes 3, which maps to WIFI_AP_STATE_ENABLED. A value such as 5
			// has no constant, so the index throws and the catch returns FAILED.
			return WIFI_AP_STATE.class.getEnumConstants()[state];
		} catch (Exception e) {
			e.printStackTrace();
			return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
		}

	}

	/**
	 * 开启关闭WiFi热点
	 * 
	 * @param enabled
	 *            true：开启WiFi热点，false关闭
	 * @param WiFiAP_NAME
	 *            WiFi热点名称
	 * @param WiFiAP_PWD
	 *            WiFi热点密码
	 */
	public static boolean setWifiApEnabled(Context context, boolean enabled,
			String WiFiAP_NAME, String WiFiAP_PWD) {
		boolean statusCode = false;
		initWifiManager(context);
		if (enabled) {
			// Turning the hotspot on first turns client Wi-Fi off, and turning it off turns client
			// Wi-Fi back on.
			wifiManager.setWifiEnabled(false);
		} else {
			wifiManager.setWifiEnabled(true);
		}

		try {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = WiFiAP_NAME;
			config.preSharedKey = WiFiAP_PWD;
			// The network is configured as WPA-PSK, with the given password as its pre-shared key.
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			Method method = wifiManager.getClass().getMethod(
					"setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
			// Returns the hidden method's own result; any exception, including a missing method,
			// yields false.
			statusCode = (Boolean) method.invoke(wifiManager, config, enabled);
		} catch (Exception e) {
			statusCode = false;
		}
		return statusCode;
	}

}
