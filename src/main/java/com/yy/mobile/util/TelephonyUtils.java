/*
 * Gathers device and SIM details from TelephonyManager, reflection and system files, and turns any
 * failure into a fallback value such as "", "Unknown" or false. The operator label comes from the
 * SIM's MCC+MNC string by prefix matching. SIM presence combines the SIM state with a reflective
 * dual-SIM guess. IMSI and IMEI are read, double-MD5 hashed and cached both in static volatile
 * fields and in CommonPref. The device is read again only while nothing is persisted, up to three
 * times; once a value is persisted, one background refresh is scheduled. getImei prefers an
 * injected TelephonyApi, falls back to that cached path, and SHA-256 hashes the result.
 */
package com.yy.mobile.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;
import com.yy.mobile.util.valid.BlankUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Properties;

public class TelephonyUtils {
    /**
     * Injected IMEI source; while it is null, getImei logs an error and uses the pref-cached
     * double-MD5 IMEI path instead.
     */
    private static TelephonyApi sTelephonyApi;

    /**
     * Supplies the IMEI string that getImei then SHA-256 hashes; a null or empty return makes
     * getImei return "".
     */
    public interface TelephonyApi {
        String getImei(Context context);
    }

    public static class ChinaOperator {
    }

    /**
     * Must be called before getImei for the injected source to be used; passing null brings back
     * the fallback path.
     */
    public static void setTelephonyApi(TelephonyApi telephonyApi) {
        sTelephonyApi = telephonyApi;
    }

    /*
     * MCC is Mobile Country Code MNC is Mobile Network Code
     */
    public static String getSimOperator(Context ctx) {
        // Any failure, such as a missing service or a failing cast, is logged and becomes "",
        // which getOperator treats as no SIM.
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(
                    Context.TELEPHONY_SERVICE);
            return tm.getSimOperator();
        } catch (Exception e) {
            Log.e(TelephonyUtils.class.toString(), "getSimOperator e = " + e);
        }
        return "";
    }

    public static String getOperator(Context ctx) {
        String operator = getSimOperator(ctx);

        // A blank operator, including the "" returned on failure, gives "Unknown" before any
        // prefix is tested.
        if (BlankUtil.isBlank(operator)) {
            Log.i("TelephonyUtils", "No sim operator.");
            return "Unknown";
        }

        // Codes are compared as prefixes of the MCC+MNC string, so a value such as "4600301"
        // starting with "46003" gives "CTL". The groups are tried in this order, and any code that
        // matches none of them falls through to "Unknown".
        if (operator.startsWith("46003") || operator.startsWith("46005")) {
            return "CTL";
        }

        if (operator.startsWith("46001") || operator.startsWith("46006")) {
            return "UNICOM";
        }

        if (operator.startsWith("46000") || operator.startsWith("46002")
                || operator.startsWith("46007") || operator.startsWith("46020")) {
            return "CMCC";
        }

        return "Unknown";
    }

    public static boolean hasSimCard(Context ctx) {
        return isSIMCardOK(ctx);
    }

    // 取得sim卡中信息 开始
    private static boolean isSIMCardOK(Context ctx) {
        // READY is accepted at once. Otherwise, on a device that isDualSIM judges dual, any state
        // other than ABSENT also counts as a card present. Any Throwable gives false.
        try {
            TelephonyManager telMgr = (TelephonyManager) ctx.getSystemService(
                    Context.TELEPHONY_SERVICE);
            int simState = telMgr.getSimState();
            Log.i(TelephonyUtils.class.toString(), "SIM state = " + simState);
            if (simState == TelephonyManager.SIM_STATE_READY) {
                return true;
            }

            boolean isDualSIM = isDualSIM(ctx);
            if (isDualSIM) {
                if (simState != TelephonyManager.SIM_STATE_ABSENT) {
                    return true;
                }
            }

            return false;
        } catch (Throwable e) {
            Log.e(TelephonyUtils.class.toString(), "isSIMCardOK e = " + e);
        }
        return false;
    }

    // 取得sim卡中信息 结束

    // Dual-SIM ROMs expose more than one public sendTextMessage overload on SmsManager.
    public static boolean isDualSIM(Context context) {
        // Counts the sendTextMessage overloads declared on SmsManager and how many of them are
        // public. Two or more public overloads mean dual-SIM: one gives false, two give true. A
        // reflection error gives false.
        try {
            Class<SmsManager> clazz = SmsManager.class;
            Method[] ms = clazz.getDeclaredMethods();
            int smsApiNumber = 0, smsAPiPublicMethodNumber = 0;
            for (Method m : ms) {
                if (m.getName().equals("sendTextMessage")) {
                    smsApiNumber++;
                    // Masks the PUBLIC modifier bit; a nonzero result means the overload is
                    // public.
                    int i = m.getModifiers() & Modifier.PUBLIC;
                    if (i > 0) {
                        smsAPiPublicMethodNumber++;
                    }
                }
            }
            Log.i(TelephonyUtils.class.toString(), "There are " + smsApiNumber
                    + " sendTextMessage methods.");
            return smsAPiPublicMethodNumber >= 2;
        } catch (Throwable e) {
            Log.e(TelephonyUtils.class.toString(),
                    "Exeption when printSmsAPI " + e.toString());
            return false;
        }
    }

    /**
     * mtk手机双卡判断
     * 
     * @param context
     * @return
     */
    public static boolean isMtkDualSIM(Context context) {
        // The result depends only on whether getSimStateGemini(int) exists and can be invoked for
        // slots 0 and 1; the states it returns are logged but do not change the result. Any
        // exception, such as NoSuchMethodException, gives false.
        boolean dual = false;
        Method m = null;
        Object o1 = null;
        Object o2 = null;
        try {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            m = TelephonyManager.class.getMethod("getSimStateGemini",
                    new Class[] {
                            int.class
                    });
            o1 = m.invoke(manager, 0);
            o2 = m.invoke(manager, 1);
            Log.i(NetworkUtils.class.toString(),
                    "isDualSIM check " + o1 + ", " + o2);
            dual = true;
        } catch (Exception e) {
            Log.e(NetworkUtils.class.toString(),
                    "call MTK API getSimStateGemini e = " + e);
        }
        return dual;
    }

    /**
     * MTK双卡获取信息
     * 
     * @param context
     * @param outs
     *            receives the states: [0] sim1, [1] sim2
     * @return true if both states were read
     */
    public static boolean getDualSIMStatesForMtk(Context context, int[] outs) {
        Method m = null;
        Object o1 = null;
        Object o2 = null;
        // This lookup sits outside the try, so an exception thrown here reaches the caller instead
        // of giving false.
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            m = TelephonyManager.class.getMethod("getSimStateGemini",
                    new Class[] {
                            int.class
                    });
            // outs must hold at least two entries; a shorter array throws inside the try, and the
            // method then returns false.
            o1 = m.invoke(manager, 0);
            o2 = m.invoke(manager, 1);
            Log.i(NetworkUtils.class.toString(),
                    "isDualSIM check " + o1 + ", " + o2);
            // Each slot is written only if its result is an Integer, so a false return can still
            // leave one entry filled.
            if (o1 instanceof Integer) {
                outs[0] = (Integer) o1;
            }
            if (o2 instanceof Integer) {
                outs[1] = (Integer) o2;
            }

            return o1 instanceof Integer && o2 instanceof Integer;
        } catch (Exception e) {
            Log.i(NetworkUtils.class.toString(),
                    "call MTK API getSimStateGemini e = " + e);
        }
        return false;
    }

    /**
     * 
     * @param context
     * @param permission
     *            如：android.Manifest.permission.READ_PHONE_STATE
     * @return true: OK ; false:NO
     */
    public static boolean checkPermissions(Context context, String permission) {
        // On API 23 and above, Context.checkSelfPermission is called by reflection; below that,
        // PackageManager is asked about this package. Any Throwable, such as a non-Integer result
        // that fails the cast, is logged and gives false.
        boolean result = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                Class clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission",
                        String.class);
                int rest = (Integer) method.invoke(context, permission);
                if (rest == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                PackageManager pm = context.getPackageManager();
                if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                }
            }
        } catch (Throwable e) {
            MLog.error("checkPermissions", e);
        }
        return result;
    }

    /**
     * Cached double-MD5 IMSI, shared by getIMSI and its background refresh; volatile, so the
     * refresh thread's write is seen by later callers.
     */
    public volatile static String sImsi = null;
    /**
     * Counts device reads made because nothing was persisted; at 3, getIMSI stops reading prefs
     * and the device and serves sImsi, or "" if it is null.
     */
    private static int sImsiTryTimes = 0;
    /**
     * Set when the background refresh is scheduled, so later calls in the same process do not
     * schedule another one.
     */
    private volatile static boolean sImsiUpdated = false;

    // returns the double MD5 of the IMSI
    public static String getIMSIInner(final Context context) {
        // getSubscriberId can throw, for example a SecurityException when phone-state permission
        // is missing; the Throwable is logged and imsi stays null before hashing.
        String imsi = null;
        try {
            TelephonyManager i_telMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (i_telMgr != null) {
                imsi = i_telMgr.getSubscriberId();
            }
        } catch (Throwable e) {
            MLog.error("getImsi", "getIMSI e occurs : " + e);
        }
        return MD5Utils.getDoubleMD5String(imsi);
    }

    public static String getIMSI(final Context context) {
        // Below the limit, each call reloads the value from CommonPref, so a hash written by the
        // refresh is picked up. If nothing is stored, the device is read now and the result is
        // persisted. If a value is stored, it is returned at once and one refresh is scheduled to
        // overwrite it.
        if (sImsiTryTimes >= 3) {
            return sImsi == null ? "" : sImsi;
        }
        sImsi = CommonPref.instance().getString(
                "common_sharedpref_imsi", null);
        if (sImsi == null) {
            sImsiTryTimes++;
            sImsi = getIMSIInner(context);
            if (sImsi != null) {
                CommonPref.instance().putString(
                        "common_sharedpref_imsi", sImsi);
            }
            return sImsi == null ? "" : sImsi;
        } else if (!sImsiUpdated) {
            sImsiUpdated = true;
            YYTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String imsi = getIMSIInner(context);
                    if (imsi != null) {
                        sImsi = imsi;
                        CommonPref.instance()
                                .putString(
                                        "common_sharedpref_imsi",
                                        sImsi);
                    }
                }
            }, 0L);
        }
        // Returns the stored value even while the refresh is pending; a refreshed hash appears
        // only on a later call.
        return sImsi;
    }

    /**
     * IMEI counterparts of the IMSI cache fields above, with the same roles for getImeiByDefault.
     */
    public volatile static String sImei = null;
    private static int sImeiTryTimes = 0;
    private volatile static boolean sImeiUpdated = false;

    // returns the double MD5 of the IMEI
    private static String getIMEIInner(Context context) {
        String imei = null;
        try {
            TelephonyManager i_telMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (i_telMgr != null) {
                imei = i_telMgr.getDeviceId();
            }
            if (imei != null) {
                // A blank id, an all-zero id such as "000000000000000", or the fixed id listed
                // here is replaced by "" before hashing.
                if (BlankUtil.isBlank(imei) || imei.matches("0+")
                        || imei.equals("004999010640000")) {
                    imei = "";
                }
            }
        } catch (Exception e) {
            MLog.error("getImei", "getIMeI e occurs : " + e);
        }

        return MD5Utils.getDoubleMD5String(imei);
    }

    /**
     * Both sources are passed through SHA-256, so a fallback value becomes SHA-256 of the
     * double-MD5 IMEI; a null or empty value returns "" rather than a hash.
     */
    public static String getImei(Context context) {
        String imei = "";
        if (sTelephonyApi != null) {
            imei = sTelephonyApi.getImei(context);
        } else {
            MLog.error("TelephonyUtils",
                    "TelephonyApi not set before get imei");
            imei = getImeiByDefault(context);
        }

        if (TextUtils.isEmpty(imei)) {
            return "";
        }

        // To SHA256 Hash:
        return SHAUtils.getSHA256(imei);
    }

    /**
     * Returns only the persisted double-MD5 IMEI, or null if none is stored; it neither reads the
     * device nor applies SHA-256, so it never equals getImei's output.
     */
    public static String getDefaultImei() {
        return CommonPref.instance().getString(
                "common_sharedpref_imei", null);
    }

    private static String getImeiByDefault(final Context context) {
        // Mirrors getIMSI with the IMEI pref key, counter and flag: after three uncached device
        // reads, only the in-memory value is returned.
        if (sImeiTryTimes >= 3) {
            return sImei == null ? "" : sImei;
        }
        sImei = CommonPref.instance().getString(
                "common_sharedpref_imei", null);
        if (sImei == null) {
            sImeiTryTimes++;
            sImei = getIMEIInner(context);
            if (sImei != null) {
                CommonPref.instance().putString(
                        "common_sharedpref_imei", sImei);
            }
            return sImei == null ? "" : sImei;
        } else if (!sImeiUpdated) {
            sImeiUpdated = true;
            YYTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String imei = getIMEIInner(context);
                    if (imei != null) {
                        sImei = imei;
                        CommonPref.instance()
                                .putString(
                                        "common_sharedpref_imei",
                                        sImei);
                    }
                }
            }, 0L);
        }
        return sImei;
    }

    /**
     * Loads build.prop from the system root directory and returns true if any of the three ro.miui
     * keys is present. A load failure gives false; only the close in finally can throw
     * IOException.
     */
    public static boolean isMIUI() throws IOException {
        InputStream inputStream = null;
        try {
            Properties properties = new Properties();
            inputStream = new FileInputStream(new File(
                    Environment.getRootDirectory(), "build.prop"));
            properties.load(inputStream);

            return properties.getProperty("ro.miui.ui.version.code", null) != null
                    || properties.getProperty("ro.miui.ui.version.name", null) != null
                    || properties.getProperty("ro.miui.internal.storage", null) != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    public static boolean isFlyme() {
        try {
            // getMethod throws NoSuchMethodException rather than returning null, so it is that
            // exception, caught below, that yields false.
            final Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (Exception e) {

        }
        return false;
    }

    public static String getMac(Context context) {
        return NetworkUtils.getMac(context);
    }

}
