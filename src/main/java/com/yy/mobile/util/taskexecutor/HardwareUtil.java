/*
 * Finds the number of CPU cores and caches it in static fields for the process and under the
 * CpuCoreCount key in CommonPref across launches. Only when neither cache has a value does it
 * count the entries in /sys/devices/system/cpu whose names are cpu followed by digits.
 */
package com.yy.mobile.util.taskexecutor;

import android.util.Log;

import com.yy.mobile.util.pref.CommonPref;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class HardwareUtil {
    private static int sCpuCoreCount = 1;
    private static boolean sHasInitCpuCoreCount = false;

    public static int getCpuCoreCount() {
        if (sHasInitCpuCoreCount) {
            return sCpuCoreCount;
        }

        // A default of -1 marks a missing value, and any positive stored count is reused without
        // rescanning.
        sCpuCoreCount = CommonPref.instance().getInt("CpuCoreCount", -1);

        if (sCpuCoreCount > 0) {
            sHasInitCpuCoreCount = true;
            return sCpuCoreCount;
        }

        try {
            File dir = new File("/sys/devices/system/cpu/");
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    try {
                        if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                            return true;
                        }
                    } catch (Throwable t) {
                        Log.e("HardwareUtil", "Empty Catch on accept", t);
                    }
                    return false;
                }
            }
            // Entries such as cpu0 and cpu7 match, while cpufreq and cpuidle do not, so a device
            // that exposes cpu0 to cpu7 gives 8.
            File[] files = dir.listFiles(new CpuFilter());
            sCpuCoreCount = files.length;
            CommonPref.instance().putInt("CpuCoreCount", sCpuCoreCount);
        } catch (Throwable e) {
            Log.e("HardwareUtil", "Empty Catch on getCpuCoreCount", e);

        }
        // Any failure or empty result falls back to one core; a stored 0 is not reused on the next
        // launch, because only positive stored values are trusted.
        if (sCpuCoreCount < 1) {
            sCpuCoreCount = 1;
        }
        sHasInitCpuCoreCount = true;
        return sCpuCoreCount;
    }
}
