/*
 * Times each view in a tree. It has the hidden ViewDebug.profileViewAndChildren write its report
 * into memory through reflection, then pairs each report line with the view at the same position
 * in a depth-first walk of the tree. The three numbers on each line are turned from nanoseconds
 * into millisecond strings for a ViewProfileRecord. A null window, an empty report or any
 * exception gives null.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import com.alipay.android.phone.devtool.devhelper.woodpecker.model.ViewProfileRecord;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewDebugUtil {
    public static List<ViewProfileRecord> profile(Activity act) {
        // Profiles the first child of the activity's content view group.
        return profile(WoodpeckerUtil.getContentViewGroup(act).getChildAt(0), act);
    }

    public static List<ViewProfileRecord> profile(View window, String parameters) {
        return windowCommand(window, "PROFILE", parameters);
    }

    public static List<ViewProfileRecord> profile(View window, Activity act) {
        return windowCommand(window, "PROFILE", act.toString());
    }


    public static List<ViewProfileRecord> windowCommand(View window, String command, String parameters) {
        if (window == null) {
            return null;
        } else {
            try {
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(bs), 32 * 1024);
                Method dispatch = ViewDebug.class.getDeclaredMethod("profileViewAndChildren", View.class, BufferedWriter.class);
                dispatch.setAccessible(true);
                dispatch.invoke(null, new Object[]{window, bw});
                // Closing the writer flushes its 32 KB buffer into the byte stream, which must
                // happen before the stream is read.
                bw.close();
                String dump = bs.toString();
                if (TextUtils.isEmpty(dump)) {
                    return null;
                }

                String[] lines = dump.split("\\r?\\n");

                List<View> views = new ArrayList<>();
                walkViewTree(window, views);

                List<ViewProfileRecord> list = new ArrayList<>();
                // Stops when either the views or the lines run out, so a count mismatch drops the
                // extras instead of failing. Pairing by index relies on the report listing views
                // in the same parent-first order as walkViewTree.
                for (int i = 0; i < views.size() && lines.length > i; i++) {
                    String[] values = lines[i].split("\\s+");
                    list.add(new ViewProfileRecord(views.get(i), nanoToMs(values[0]), nanoToMs(values[1]), nanoToMs(values[2])));
                }

                return list;
            } catch (Exception e) {
                DevLogger.warn("devhelper", e);
                return null;
            }
        }
    }

    /**
     * Adds each view before its children, depth first, so a parent always comes before its subtree
     * in the list.
     */
    private static void walkViewTree(View v, List<View> views) {
        views.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                walkViewTree(vg.getChildAt(i), views);
            }
        }
    }

    /**
     * Converts a nanosecond count to milliseconds with three decimals, so 1 500 000 becomes
     * "1.500". Values of zero or below give "0", and a value above the int range makes
     * Integer.parseInt throw.
     */
    private static String nanoToMs(String nano) {
        String result;

        int nanos = Integer.parseInt(nano);
        if (nanos <= 0) {
            result = "0";
        } else {
            float value = nanos * 1.0f / 1000000;
            result = String.format("%.3f", value);
        }

        return result;
    }
}
