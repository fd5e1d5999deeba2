/*
 * Reports the device's current connection as a short label and whether the active network claims
 * internet access, both read through a ConnectivityManager taken from the shared application
 * context in AppContextHolder. getNetworkType returns "WIFI" for Wi-Fi and otherwise passes the
 * mobile subtype to getNetworkClass. A missing service or absent active network yields "NONE" or
 * false, and thrown exceptions are logged through AdLog instead of propagating. Callers need the
 * ACCESS_NETWORK_STATE permission.
 */
package com.xiaomi.utils.network;

import common.AdLog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresPermission;

import ad.omid.AppContextHolder;

public class NetWorkUtils {
    private static final String TAG = "NetworkUtils";

    private NetWorkUtils()  {
    }

    /**
     * Maps a TelephonyManager network subtype to a generation label. Any value not listed,
     * including 0 (unknown), falls through to "NONE". For example, subtype 13 yields "MN4G" and 20
     * yields "MN5G".
     */
    private static String getNetworkClass(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS: // 1
            case TelephonyManager.NETWORK_TYPE_EDGE: // 2
            case TelephonyManager.NETWORK_TYPE_IDEN: // 11
            case TelephonyManager.NETWORK_TYPE_CDMA: // 4
            case TelephonyManager.NETWORK_TYPE_1xRTT: // 7
            case TelephonyManager.NETWORK_TYPE_GSM: // 16
                return "MN2G";
            case TelephonyManager.NETWORK_TYPE_UMTS: // 3
            case TelephonyManager.NETWORK_TYPE_HSDPA: // 8
            case TelephonyManager.NETWORK_TYPE_HSPA: // 10
            case TelephonyManager.NETWORK_TYPE_HSUPA: // 9
            case TelephonyManager.NETWORK_TYPE_EVDO_0: // 5
            case TelephonyManager.NETWORK_TYPE_EVDO_A: // 6
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // 12
            case TelephonyManager.NETWORK_TYPE_EHRPD: // 14
            case TelephonyManager.NETWORK_TYPE_HSPAP: // 15
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: // 17
                return "MN3G";
            case TelephonyManager.NETWORK_TYPE_LTE: // 13
            case TelephonyManager.NETWORK_TYPE_IWLAN: // 18
            case 19: // LTE_CA
                return "MN4G";
            case TelephonyManager.NETWORK_TYPE_NR: // 20
                return "MN5G";
            default:
                return "NONE";
        }
    }

    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    public static String getNetworkType() {
        // Starts as "NONE" so that an exception thrown partway through still returns this value
        // after it is logged.
        String networkType = "NONE";
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContextHolder.INSTANCE.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return networkType;
            }
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return networkType;
            }
            // Only Wi-Fi is checked by type; every other transport is classified by its subtype. A
            // connected network whose subtype is not in the mobile table therefore reports "NONE".
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "WIFI";
            } else {
                networkType = getNetworkClass(activeNetwork.getSubtype());
            }
        } catch (Exception e) {
            AdLog.logException(TAG, "", e);
        }
        return networkType;
    }

    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isNetWorkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContextHolder.INSTANCE.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            // Uses the active Network and its capabilities rather than the NetworkInfo used by
            // getNetworkType; each null step means there is no usable network and returns false.
            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null) {
                return false;
            }
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities == null) {
                return false;
            }
            // NET_CAPABILITY_INTERNET says the network is meant to reach the internet, not that
            // connectivity has been validated, so true does not guarantee that a request will
            // succeed.
            return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (Exception e) {
            AdLog.logException(TAG, "", e);
            return false;
        }
    }
}
