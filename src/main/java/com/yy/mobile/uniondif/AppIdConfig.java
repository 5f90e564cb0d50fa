/*
 * Hands out one shared, mutable AppIds object, so a field changed through getAppIds is seen by
 * every caller.
 */
package com.yy.mobile.uniondif;

/**
 * 本应用在统计服务上的各项编号
 */
public class AppIdConfig {

    public static class AppIds {
        /**
         * http 质量上报的 scode（与本应用其它统计上报同一个）
         */
        public int qosHttpScode = 50062;
    }

    private static final AppIds sAppIds = new AppIds();

    public static AppIds getAppIds() {
        return sAppIds;
    }
}
