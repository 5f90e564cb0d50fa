// Stand-in for the perf report service SDK (not available here): keeps and logs each report it is
// given and tells the callback it succeeded.
package com.yy.mobile.perf;

import android.util.Log;

import com.yy.mobile.perf.loggable.LogReporter;
import com.yy.mobile.perf.loggable.model.CommonLogData;

import java.util.ArrayList;
import java.util.List;

public class PerfSDK {

    private static final PerfSDK INSTANCE = new PerfSDK();

    private final List<CommonLogData> mReported = new ArrayList<>();

    public static PerfSDK instance() {
        return INSTANCE;
    }

    public void reportCommonLog(CommonLogData data, LogReporter.Callback callback) {
        synchronized (mReported) {
            mReported.add(data);
        }
        Log.i("PerfSDK", "reportCommonLog scode=" + data.scode + " uid=" + data.uid + " info=" + data.info);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** What was reported so far. */
    public List<CommonLogData> getReported() {
        synchronized (mReported) {
            return new ArrayList<>(mReported);
        }
    }
}
