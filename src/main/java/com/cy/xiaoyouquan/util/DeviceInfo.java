/*
 * Reads build, display and telephony values for a login request, returning each value as is or,
 * where it can be unavailable, as null or an empty string. Also makes a guess from build strings
 * at whether the app runs on an emulator.
 */
package com.cy.xiaoyouquan.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * What the login tells the backend about the device.
 */
public class DeviceInfo {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static Integer getOsVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Pixels from the resources' display metrics, so width and height swap when the orientation
     * changes.
     */
    public static Integer getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static Integer getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * MCC and MNC of the SIM as a number, e.g. 46000; null without a SIM.
     */
    public static Integer getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Integer.valueOf throws on the empty string a phone without a SIM gives, and the
            // catch turns that into null; a missing TelephonyManager ends the same way.
            return Integer.valueOf(tm.getSimOperator());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The second slot's IMEI where the app may read it, else "".
     */
    public static String getImei2(Context context) {
        // Checks the runtime permission first, so a denied READ_PHONE_STATE gives an empty string
        // instead of a SecurityException.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Slot index 1 is the second slot; a single-SIM phone may give null, which becomes an
            // empty string.
            String imei = tm.getImei(1);
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Before Android Q the device id sent as oaid is ANDROID_ID.
     */
    public static String getOaid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isEmulator(Context context) {
        // String.valueOf turns a null field into "null", so none of the checks below can throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        // Any one marker in the fingerprint, the model, the brand together with the device, or the
        // product is enough to report an emulator.
        return fingerprint.startsWith("generic")
                || fingerprint.contains("emulator")
                || fingerprint.contains("vbox")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for x86")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }
}
