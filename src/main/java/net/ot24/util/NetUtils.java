/*
 * Answers connectivity questions from the active network; getActive returns it only when it is
 * connected, so every check reports false when offline.
 */
package net.ot24.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtils {
    static NetworkInfo getActive(Context ctx) {
        ConnectivityManager conn = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        // A network that exists but is not connected, such as one still connecting, is treated as
        // none.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isConnected(Context ctx) {
        return getActive(ctx) != null;
    }

    public static boolean isConnectedWifi(Context ctx) {
        NetworkInfo info = getActive(ctx);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Wi-Fi, or a mobile link of 3G or faster.
     */
    public static boolean isConnectedFast(Context ctx) {
        NetworkInfo info = getActive(ctx);
        if(info == null)
            return false;
        if(info.getType() == ConnectivityManager.TYPE_WIFI)
            return true;
        // Other types, such as Ethernet or Bluetooth, count as not fast.
        if(info.getType() != ConnectivityManager.TYPE_MOBILE)
            return false;
        // The subtypes listed below are 2G-class or unknown; any other mobile subtype, including
        // ones missing from this list, counts as fast.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return false;
            default:
                return true;
        }
    }
}
