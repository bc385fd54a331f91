package com.beltenor.aicam.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The phone's Wi-Fi for the camera set-up screens: scan lists, the current network, and joining
 * the camera's hotspot or leaving it again.
 */
public class WifiUtils {
	private final WifiManager wifiManager;

	public WifiUtils(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** True when GPS or network location is on; scan results need it from Android 6. */
	public static boolean isOPenGps(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	private static String unquote(String ssid) {
		if (ssid == null || "<unknown ssid>".equals(ssid)) return "";
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) return ssid.substring(1, ssid.length() - 1);
		return ssid;
	}

	/** SSID of the current network without quotes, "" when none. */
	public String getWIFISSID(Context context) {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? "" : unquote(info.getSSID());
	}

	/**
	 * Last scan results without empty or repeated SSIDs. onlyPrefix true keeps only SSIDs that
	 * start with prefix, false drops them; startScan asks for a new scan first.
	 */
	public List<ScanResult> getScanWifiResult(boolean onlyPrefix, String prefix, boolean startScan) {
		if (startScan) wifiManager.startScan();
		List<ScanResult> list = new ArrayList<ScanResult>();
		List<ScanResult> results = wifiManager.getScanResults();
		if (results == null) return list;
		Set<String> seen = new HashSet<String>();
		for (ScanResult r : results) {
			if (r.SSID == null || r.SSID.length() == 0 || r.SSID.startsWith(prefix) != onlyPrefix) continue;
			if (seen.add(r.SSID)) list.add(r);
		}
		return list;
	}

	/** 0 open, 1 WEP, 2 WPA/WPA2 PSK, 3 EAP. */
	public int getSecurity(String capabilities) {
		if (capabilities == null) return 0;
		if (capabilities.contains("WEP")) return 1;
		if (capabilities.contains("PSK")) return 2;
		if (capabilities.contains("EAP")) return 3;
		return 0;
	}

	/**
	 * Adds the network and asks the phone to join it, then waits up to 5 s for the switch.
	 * Returns whether the network was added and enabled. Blocking: call it off the main thread.
	 */
	public boolean connectWifi(String ssid, String pwd, String capabilities) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		switch (getSecurity(capabilities)) {
			case 1:
				config.wepKeys[0] = "\"" + pwd + "\"";
				config.wepTxKeyIndex = 0;
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				break;
			case 2:
				config.preSharedKey = "\"" + pwd + "\"";
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				break;
			case 3:
				return false;
			default:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
		if (saved != null) {
			for (WifiConfiguration c : saved) {
				if (config.SSID.equals(c.SSID)) wifiManager.removeNetwork(c.networkId);
			}
		}
		int id = wifiManager.addNetwork(config);
		if (id == -1) return false;
		boolean ok = wifiManager.enableNetwork(id, true);
		wifiManager.reconnect();
		for (int i = 0; ok && i < 10 && !ssid.equals(getWIFISSID(null)); i++) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				break;
			}
		}
		return ok;
	}

	/** Joins a saved network whose SSID does not start with prefix (the first one found). */
	public void randomConnect(String prefix) {
		List<WifiConfiguration> saved = wifiManager.getConfiguredNetworks();
		if (saved == null) return;
		for (WifiConfiguration c : saved) {
			String ssid = unquote(c.SSID);
			if (ssid.length() > 0 && !ssid.startsWith(prefix)) {
				wifiManager.enableNetwork(c.networkId, true);
				wifiManager.reconnect();
				return;
			}
		}
	}
}
