/*
 * Supplies device and build values for log fields, read from Build, Locale, ActivityManager and
 * the CPU sysfs directory. Failures are caught and replaced by fixed fallbacks instead of being
 * thrown. Several getters return the "-" placeholder or a constant instead of real data.
 */
package com.mpaas.android.dev.helper.logging.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.android.dev.helper.logging.mas.TimestampGenerator;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class SystemUtils {

    private static final String NO_VALUE_VALUE = "-";

    public static String osVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Returns 0 when the application context or ActivityManager call fails.
     */
    public static long mem() {
        long mem = 0;
        try {
            mem = getTotalMemory(LauncherApplicationAgent.getInstance()
                .getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mem;
    }

    private static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.totalMem;
    }

    /**
     * Counts sysfs entries whose names are "cpu" followed only by digits. For example, cpu0
     * through cpu7 give 8, while cpufreq and cpuidle are skipped. If listing throws or returns
     * null, the count falls back to 9.
     */
    public static int getNumberOfCPUCores() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // Gingerbread and earlier are treated as single core.
            return 1;
        }
        int cores;
        try {
            cores = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
        } catch (SecurityException e) {
            cores = 9;
        } catch (NullPointerException e) {
            cores = 9;
        }
        return cores;
    }

    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            boolean isCPU = false;
            if (path.startsWith("cpu")) {
                // Scanning starts after the "cpu" prefix; the first non-digit rejects the entry,
                // and a bare "cpu" passes.
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return isCPU;
                    }
                }
                isCPU = true;
            }
            return isCPU;
        }
    };

    public static int cpu() {
        return 0;
    }

    public static String lang() {
        return Locale.getDefault().getLanguage();
    }

    public static String device() {
        return Build.MANUFACTURER;
    }

    public static String terminalId() {
        return NO_VALUE_VALUE;
    }

    public static String enumVersion() {
        return enValue("1.0.0.191012132031");
    }

    /**
     * Empty input becomes "-". Otherwise only the text before the first dash is kept, so
     * "1.0.0-beta" becomes "1.0.0". The constant passed by enumVersion has no dash and is returned
     * unchanged.
     */
    private static String enValue(String value) {
        if (TextUtils.isEmpty(value)) {
            value = NO_VALUE_VALUE;
        }else{
            if(value.contains("-")){
                value = value.split("-")[0];
            }
        }
        return value;
    }

    public static String timestamp() {
        // A new generator per call; the value comes entirely from TimestampGenerator.fieldValue.
        TimestampGenerator generator = new TimestampGenerator();
        return generator.fieldValue();
    }

    public static String prefixSequence() {
        return NO_VALUE_VALUE;
    }
}
