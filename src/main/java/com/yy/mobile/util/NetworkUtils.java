/*
 * Reports the active network's state and type, reads the Wi-Fi MAC address, and passes
 * connectivity broadcasts on to registered listeners. Listeners live in a static copy-on-write
 * list. The first addListenerList call that finds an application context registers a single
 * CONNECTIVITY_ACTION receiver, and each broadcast calls networkUpdate on every listed listener.
 * Network lookups go through getActiveNetworkInfo, which turns a null context, a missing service
 * or a thrown exception into null.
 */
package com.yy.mobile.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkUtils {

    private static final String TAG = "NetworkUtils";

    public interface NetworkUpdateListener {
        void networkUpdate();
    }

    /**
     * Copy-on-write lets onReceive iterate while other threads add listeners; a listener added
     * twice is notified twice per broadcast.
     */
    private static final List<NetworkUpdateListener> sListeners = new CopyOnWriteArrayList<>();

    /**
     * Stays null until registration happens; it is set under the class lock, so at most one
     * receiver is registered.
     */
    private static BroadcastReceiver sReceiver;

    /**
     * 网络变化（连接广播）时通知监听者；第一次加入时注册广播
     */
    public static synchronized void addListenerList(NetworkUpdateListener listener) {
        sListeners.add(listener);
        Context context = BasicConfig.getInstance().getAppContext();
        // If the application context is still null, the listener is kept but no receiver is
        // registered; a later call retries.
        if (sReceiver == null && context != null) {
            sReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    for (NetworkUpdateListener l : sListeners) {
                        l.networkUpdate();
                    }
                }
            };
            context.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Exceptions from the connectivity service are logged and treated as no network.
        try {
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            MLog.error(TAG, "getActiveNetworkInfo", e);
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前网络名：wifi、2g、3g、4g、5g，无网络为 none，其它为 unknown
     */
    public static String getNetworkName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not connected also reports none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "unknown";
        }
        // Mobile subtypes map to generations; for example, NETWORK_TYPE_LTE yields 4g, and any
        // subtype not listed yields unknown.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "unknown";
        }
    }

    /**
     * Returns an empty string when the Wi-Fi service or connection info is missing or when any
     * exception is thrown.
     */
    public static String getMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            MLog.error(TAG, "getMac", e);
            return "";
        }
    }
}
