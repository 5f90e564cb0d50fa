/*
 * Stores hot-fix settings in a private preferences file named PatchPref through one lazily created
 * shared instance, and keeps two process-wide flags that record whether each patch mechanism has
 * already run.
 */
package com.yy.mobile.util.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.pref2.SharedPreferencesUtils;

/**
 * 保存热修复相关配置信息
 *
 */
public class PatchPref extends YSharedPref {

    public static boolean isRocooFixRunning = false; // 是否已执行过rocoo的PatchService

    public static boolean isAndFixRunning = false; // 是否已执行过AndFix

    private static PatchPref sInst;

    /**
     * This is synchronized so that concurrent first callers create only one instance; it relies on
     * BasicConfig already holding the app context.
     */
    public static synchronized PatchPref instance() {
        if (sInst == null) {
            SharedPreferences pref = SharedPreferencesUtils.getSharedPreferences(BasicConfig.getInstance()
                    .getAppContext(), "PatchPref", Context.MODE_PRIVATE);
            sInst = new PatchPref(pref);
        }
        return sInst;
    }


    public PatchPref(SharedPreferences pref) {
        super(pref);
    }

}
