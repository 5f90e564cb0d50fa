// Stand-in for the perf report service SDK (not available here): one common log report.
package com.yy.mobile.perf.loggable.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommonLogData {
    public int scode;
    public String devId;
    public String model;
    public String plat;
    public String osVer;
    public String net;
    public long uid;
    public String phoneNum;
    public String app;
    public String ver;
    public String time;
    public final Map<String, String> info = new LinkedHashMap<>();

    public void addInfoItem(String key, String value) {
        info.put(key, value);
    }
}
