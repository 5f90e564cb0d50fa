/*
 * Builds one GuidImpl lazily under the class lock, so even concurrent first calls create it and
 * run init only once, before any caller receives it.
 */
package com.yy.mobile.guid;

public class GuidFactory {

    private static IGuid sInstance;

    /**
     * 第一次取时创建并 init
     */
    public static synchronized IGuid getInstance() {
        if (sInstance == null) {
            sInstance = new GuidImpl();
            sInstance.init();
        }
        return sInstance;
    }
}
