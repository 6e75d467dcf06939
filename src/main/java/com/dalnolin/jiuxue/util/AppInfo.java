/*
 * Reads facts about the installed app and the device from the package manager, secure settings,
 * telephony, connectivity and display resources. Every call queries the system afresh; no value is
 * cached and no state is kept. Each method needs only a Context.
 */
package com.dalnolin.jiuxue.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Facts about the installed app and the device; ApiManager.fillParams sends most of them with the
 * update check and with feedback.
 */
public final class AppInfo {

    /**
     * Looks up this app's own package. NameNotFoundException is rethrown as an unchecked
     * exception, so callers need no catch.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The manifest's versionCode; updates and course versions are compared with it.
     */
    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static String getAndroidId(Context context) {
        // The system's ANDROID_ID secure setting, read on every call.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Empty where the system withholds the device id (no READ_PHONE_STATE, or Android 10 and up).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            // A SecurityException from the service is turned into an empty string, the same result
            // as a null id, so callers only need to check for empty.
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The type of the active network, such as "WIFI" or "MOBILE", or "NONE" when offline.
     */
    public static String getWifiType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }

    public static int getScreenWidth(Context context) {
        // Pixel width of the display in the current configuration, taken from the resources'
        // display metrics.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
