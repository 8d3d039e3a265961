/*
 * Reads device identifiers from Android system services: IMEI and IMSI from the telephony service
 * and the Wi-Fi MAC address from the Wi-Fi service. Each method returns an empty string, never
 * null, when the value is absent or reading it throws.
 */
package com.selvarix.user.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 手机信息的工具类
 */
public class MobileInfoUtil {

    /**
     * 获取手机IMEI号
     */
    public static final String getIMEI(Context context) {

        String deviceId;
        // Any exception is caught, such as a missing permission or a null service, so callers like
        // BaseRequest only ever see text.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            deviceId = telephonyManager.getDeviceId();

            if (deviceId == null) {
                deviceId = "";
            }
        } catch (Exception e) {
            deviceId = "";

            e.printStackTrace();
        }

        return deviceId;
    }

    /**
     * 获取手机IMSI号
     */
    public static String getIMSI(Context context) {
        String imsi;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            imsi = telephonyManager.getSubscriberId();
            if (imsi == null) {
                imsi = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            imsi = "";
        }

        return imsi;
    }

    /**
     * 获取手机MAC地址
     */
    public static String getMAC(Context context) {
        String mac;

        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // BaseRequest concatenates this value with the IMEI, which relies on the empty-string
            // fallback below, since a null would add the text null.
            mac = info.getMacAddress();

            if (mac == null) {
                mac = "";
            }

        } catch (Exception e) {
            mac = "";

            e.printStackTrace();
        }

        return mac;
    }
}
