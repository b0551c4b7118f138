/*
 * Builds Wi-Fi profiles with WifiAdmin.CreateWifiInfo and checks how type 2 and type 3 store the
 * camera's password.
 */
package com.velmelio.dfss.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiAdminTest {

	@Test
	public void theCameraProfileCarriesThePasswordAsAWepKeyForType2AndAsAWpaPassphraseForType3() {
		WifiAdmin admin = new WifiAdmin(RuntimeEnvironment.getApplication());
		WifiConfiguration wep = admin.CreateWifiInfo("xCamera", "abcde", 2);
		// SSID and keys come wrapped in double quotes, the form WifiConfiguration takes for text
		// values.
		assertEquals("\"xCamera\"", wep.SSID);
		assertEquals("\"abcde\"", wep.wepKeys[0]);
		assertEquals(0, wep.wepTxKeyIndex);
		// Type 2 is WEP: key management NONE, shared-key authentication, the key in slot 0 and no
		// passphrase.
		assertTrue(wep.allowedKeyManagement.get(KeyMgmt.NONE));
		assertTrue(wep.allowedAuthAlgorithms.get(AuthAlgorithm.SHARED));
		assertNull(wep.preSharedKey);

		WifiConfiguration wpa = admin.CreateWifiInfo("xCamera", "12345678", 3);
		assertEquals("\"xCamera\"", wpa.SSID);
		assertEquals("\"12345678\"", wpa.preSharedKey);
		// Type 3 sets WPA_PSK as the only key-management bit, so the BitSet prints as that single
		// index, and no WEP key is set.
		assertEquals("{" + KeyMgmt.WPA_PSK + "}", wpa.allowedKeyManagement.toString());
		assertNull(wpa.wepKeys[0]);
	}
}
