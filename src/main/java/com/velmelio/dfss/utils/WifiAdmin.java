/*
 * Manages the phone's WiFi for moving to a device hotspot and back. getWiFiSSID scans and caches
 * matching lists of names and security types; CreateWifiInfo and addNetwork build and join a
 * hotspot network. disconnectWifi saves the ID of the network being left in "ChangeWiFi", so
 * enableNetWork can later reconnect to it, and removeWiFi deletes saved networks by name.
 */
package com.velmelio.dfss.utils;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * 手机WiFi的管理：扫描、连接设备热点、断开与恢复原网络
 */
public class WifiAdmin {

	private Context mContext;
	private WifiManager mWifiManager;
	// 扫描到的WiFi名称及其加密方式，两个列表顺序一致
	private List<String> mWifiSSID = new ArrayList<String>();
	/**
	 * Replaced together on each scan, so index i in both lists refers to the same network.
	 */
	private List<String> mWifiCapabilities = new ArrayList<String>();

	public WifiAdmin(Context context) {
		mContext = context;
		mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}

	// WiFi是否已打开
	public static boolean isWiFiActive(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	// WiFi是否已连接到网络
	public static boolean isWiFiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public boolean isWiFiEnable() {
		return mWifiManager.isWifiEnabled();
	}

	// 打开WiFi
	public void openWiFi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	// 当前连接的WiFi名称，带双引号
	public String getNowWiFiSSID() {
		return WiFiManagerUtils.getWiFiName(mContext);
	}

	// 扫描到的WiFi名称（不带引号），同名的只取一次
	public List<String> getWiFiSSID() {
		// startScan only requests a new scan, so getScanResults returns the results of the last
		// finished scan.
		mWifiManager.startScan();
		List<String> ssids = new ArrayList<String>();
		List<String> capabilities = new ArrayList<String>();
		List<ScanResult> results = mWifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				// Hidden networks with empty names and repeated names are skipped; the first
				// result seen for a name decides its security type.
				if (result.SSID == null || result.SSID.length() == 0
						|| ssids.contains(result.SSID)) {
					continue;
				}
				ssids.add(result.SSID);
				// WEP is checked before WPA, and any string containing "WPA" counts as WPA, so
				// "[WPA2-PSK-CCMP][ESS]" becomes "WPA".
				if (result.capabilities.contains("WEP")) {
					capabilities.add("WEP");
				} else if (result.capabilities.contains("WPA")) {
					capabilities.add("WPA");
				} else {
					capabilities.add("OPEN");
				}
			}
		}
		// Both cached lists are replaced at the same moment, which keeps their order in step.
		mWifiSSID = ssids;
		mWifiCapabilities = capabilities;
		return ssids;
	}

	// 与getWiFiSSID顺序一致的加密方式："WEP"、"WPA"或"OPEN"
	public List<String> getWiFiCapabilities() {
		// Scans only when no names are cached yet; otherwise it returns the types from the last
		// scan, however old.
		if (mWifiSSID.isEmpty()) {
			getWiFiSSID();
		}
		return mWifiCapabilities;
	}

	// 当前连接网络的ID
	public int getNetworkId() {
		// The network ID is -1 when the phone is not connected to a configured network.
		return mWifiManager.getConnectionInfo().getNetworkId();
	}

	// 断开手机原来的网络，并记下它的ID，以便之后enableNetWork恢复
	public void disconnectWifi(int netId) {
		// An ID of -1 is not stored, so an ID saved earlier stays available; the disconnect still
		// happens.
		if (netId != -1) {
			mContext.getSharedPreferences("ChangeWiFi", Context.MODE_PRIVATE)
					.edit().putInt("connectWiFiID", netId).commit();
		}
		mWifiManager.disableNetwork(netId);
		mWifiManager.disconnect();
	}

	// 重新连接指定ID的网络
	public boolean enableNetWork(int netId) {
		return mWifiManager.enableNetwork(netId, true);
	}

	// 添加网络并连接
	public boolean addNetwork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		// When addNetwork fails it returns -1, and enabling -1 returns false.
		return mWifiManager.enableNetwork(netId, true);
	}

	// 删除已保存的同名网络
	public void removeWiFi(String ssid) {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs == null) {
			return;
		}
		for (WifiConfiguration config : configs) {
			// Saved configurations hold the SSID in double quotes, so the plain name is wrapped
			// before comparing. Every matching entry is removed, not just the first.
			if (("\"" + ssid + "\"").equals(config.SSID)) {
				mWifiManager.removeNetwork(config.networkId);
			}
		}
		// Writes the removals to the saved configuration.
		mWifiManager.saveConfiguration();
	}

	/**
	 * 生成网络配置，type：2为WEP，3为WPA
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String password,
			int type) {
		WifiConfiguration config = new WifiConfiguration();
		// For any type other than 2 or 3, only the quoted SSID is set and no key management is
		// chosen.
		config.SSID = "\"" + ssid + "\"";
		if (type == 2) {
			// The WEP key is quoted, which means it is read as ASCII text rather than hex.
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		} else if (type == 3) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		}
		return config;
	}
}
