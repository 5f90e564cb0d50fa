/*
 * Lazily creates one CommonPref over the preferences named CommonPref, opened in private mode
 * through SharedPreferencesUtils.
 */
package com.yy.mobile.util.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.pref2.SharedPreferencesUtils;

/**
 * 通用配置
 */
public class CommonPref extends YSharedPref {

    private static CommonPref sInst;

    private CommonPref(SharedPreferences pref) {
        super(pref);
    }

    /**
     * Synchronized, so concurrent first calls build only one instance and later calls return that
     * same one.
     */
    public static synchronized CommonPref instance() {
        if (sInst == null) {
            SharedPreferences pref = SharedPreferencesUtils.getSharedPreferences(BasicConfig.getInstance()
                    .getAppContext(), "CommonPref", Context.MODE_PRIVATE);
            sInst = new CommonPref(pref);
        }
        return sInst;
    }
}
