// Stand-in for the Hiido statistics SDK (not available here): keeps (and logs) each return code it is given.
package com.yy.hiidostatis.api;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HiidoSDK {
    private static final HiidoSDK INSTANCE = new HiidoSDK();

    /** every reportReturnCode call, oldest first */
    public final List<ReturnCode> returnCodes = new CopyOnWriteArrayList<>();

    public static HiidoSDK instance() {
        return INSTANCE;
    }

    public void reportReturnCode(int scode, String uri, long timeConsumption, String code) {
        returnCodes.add(new ReturnCode(scode, uri, timeConsumption, code));
        Log.i("HiidoSDK", "reportReturnCode scode=" + scode + " uri=" + uri + " time=" + timeConsumption + " code=" + code);
    }

    public static class ReturnCode {
        public final int scode;
        public final String uri;
        public final long timeConsumption;
        public final String code;

        ReturnCode(int scode, String uri, long timeConsumption, String code) {
            this.scode = scode;
            this.uri = uri;
            this.timeConsumption = timeConsumption;
            this.code = code;
        }
    }
}
