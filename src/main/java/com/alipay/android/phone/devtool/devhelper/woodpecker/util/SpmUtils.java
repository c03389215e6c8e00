package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SpmUtils {

    private static final List<String> spmWhiteList = new ArrayList<String>() {{
        add("SJS64");
    }};

    /**
     * Checks whether a VM log line is an spm log: either its spm id starts with a whitelisted prefix,
     * or it is a click with a four-part spm id starting with "a".
     *
     * @param items split log fields
     *
     * @return true if the line is an spm log
     */
    public static boolean isSpmLog(String[] items) {
        // Only H5-VM and D-VM lines qualify; callers must pass at least 16 fields, since items[15]
        // and items[8] are read without a length check.
        if (items[0].equals("H5-VM") || items[0].equals("D-VM")) {
            for (String s : spmWhiteList) {
                // A whitelisted prefix matches regardless of the action in items[8].
                if (items[15].startsWith(s)) {
                    return true;
                }
            }

            // A four-part id such as "a1.b2.c3.d4" splits on literal dots into 4 parts; an empty
            // trailing part is dropped by split, so "a.b.c." fails.
            if ((items[8].equalsIgnoreCase("clicked") || items[8].equalsIgnoreCase("auto_click"))
                && items[15].startsWith("a") && items[15].split("\\.").length == 4) {
                return true;
            }
        }

        return false;
    }
}
