/*
 * Sends free-text diagnostic entries to the PerfSDK common-log service. webLog hands the work to
 * YYTaskExecutor, where constructData builds a CommonLogData with device, OS, network, app
 * version, timestamp and the uid and phone set by init, and report submits it. The outcome only
 * reaches the log through MLog.
 */
package com.yy.mobile.util.log;

import android.os.Build;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.guid.GuidFactory;
import com.yy.mobile.perf.PerfSDK;
import com.yy.mobile.perf.loggable.LogReporter;
import com.yy.mobile.perf.loggable.model.CommonLogData;
import com.yy.mobile.ui.utils.DateUtils;
import com.yy.mobile.util.NetworkUtils;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.util.Date;

public class PerfLog {

    /**
     * Stay 0 and empty until init runs; each later report carries the values from the latest init.
     */
    private static long mUid = 0;
    private static String mPhone = "";

    public static synchronized void init(long uid, String phone) {
        mUid = uid;
        mPhone = phone;
    }

    public static void webLog(final String tag, final String s) {
        // Building and sending run on the executor, so callers such as MLog return without waiting
        // on device, network or reporting work.
        YYTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CommonLogData logdata = constructData(tag, s);
                report(logdata);
            }
        });

    }

    public static CommonLogData constructData(String tag, String s) {
        CommonLogData logData = new CommonLogData();
        logData.scode = 50062;
        logData.devId = GuidFactory.getInstance().getGuid();
        logData.model = Build.MANUFACTURER + "_" + Build.MODEL;
        logData.plat = "android";
        logData.osVer = Build.VERSION.RELEASE;
        logData.net = NetworkUtils.getNetworkName(BasicConfig.getInstance().getAppContext());
        logData.uid = mUid;
        logData.phoneNum = mPhone;
        logData.app = "YYLive";
        logData.ver = VersionUtil.getLocalVer(BasicConfig.getInstance().getAppContext()).toString();
        // Local time as text to the second, with 24-hour hours.
        logData.time = DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
        logData.addInfoItem(tag, s);
        return logData;
    }

    public static void report(CommonLogData logDate) {
        PerfSDK.instance().reportCommonLog(
                logDate,
                new LogReporter.Callback() {

                    public void onSuccess() {
                        MLog.debug("PerfLog", "PerfLog webLog success");
                    }

                    public void onError(Exception error) {
                        // A failed send is only logged; the entry is not retried.
                        MLog.error("PerfLog", "PerfLog webLog exception:%s", error.getMessage());
                    }
                }
        );
    }
}
