/*
 * Reads this package's versionName and wraps it in a Ver whose toString returns it.
 */
package com.yy.mobile.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.yy.mobile.util.log.MLog;

public class VersionUtil {

    public static class Ver {
        private final String mName;

        Ver(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * 本应用的版本（toString 为 versionName）
     */
    public static Ver getLocalVer(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null versionName becomes an empty string, as does a failed package lookup, which
            // is also logged, so getLocalVer never yields a null name.
            return new Ver(name == null ? "" : name);
        } catch (PackageManager.NameNotFoundException e) {
            MLog.error("VersionUtil", "getLocalVer", e);
            return new Ver("");
        }
    }
}
