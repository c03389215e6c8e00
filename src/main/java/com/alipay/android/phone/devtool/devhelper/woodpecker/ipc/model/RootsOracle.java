package com.alipay.android.phone.devtool.devhelper.woodpecker.ipc.model;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Finds the root views of every window of this process: activity decor views, dialogs, popups
 * and float windows. They are read from the window manager's private list; when that cannot be
 * read, the top activity's decor view is the only root.
 */
public class RootsOracle {
    private static final String TAG = "RootsOracle";

    public RootsOracle() {
    }

    /**
     * A fresh list, in the order the windows were added (the topmost last). Empty when no window
     * is known.
     */
    public List<View> getRootView() {
        List<View> roots = readWindowManagerViews();
        // An empty list from the window manager falls back to the top activity, just like a failed
        // read does.
        if (roots == null || roots.isEmpty()) {
            roots = new ArrayList<>();
            View decorView = getTopActivityDecorView();
            if (decorView != null) {
                roots.add(decorView);
            }
        }
        return roots;
    }

    private List<View> readWindowManagerViews() {
        try {
            // WindowManagerGlobal and its fields are not public API. Any missing class, method or
            // field, or any denied access, ends in the catch and returns null, which selects the
            // fallback.
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getInstance = globalClass.getMethod("getInstance");
            Object global = getInstance.invoke(null);
            if (global == null) {
                return null;
            }
            Field viewsField = globalClass.getDeclaredField("mViews");
            viewsField.setAccessible(true);
            // Copies under the global's mLock when that field exists, and otherwise under the
            // global object itself.
            Object lock = global;
            try {
                Field lockField = globalClass.getDeclaredField("mLock");
                lockField.setAccessible(true);
                Object globalLock = lockField.get(global);
                if (globalLock != null) {
                    lock = globalLock;
                }
            } catch (NoSuchFieldException ignored) {
            }
            List<View> result = new ArrayList<>();
            // The views are copied into a list of our own while the lock is held, so later window
            // changes do not touch the result.
            synchronized (lock) {
                Object views = viewsField.get(global);
                if (views instanceof List) {
                    for (Object o : (List<?>) views) {
                        if (o instanceof View) {
                            result.add((View) o);
                        }
                    }
                } else if (views instanceof View[]) {
                    // Older platforms keep the roots in an array.
                    result.addAll(Arrays.asList((View[]) views));
                }
            }
            // Removes null slots, which the array form can contain.
            result.removeAll(Collections.singleton(null));
            return result;
        } catch (Throwable t) {
            DevLogger.error(TAG, "cannot read window roots: " + t);
            return null;
        }
    }

    private View getTopActivityDecorView() {
        try {
            Activity activity = WoodpeckerUtil.getTopActivity();
            if (activity == null) {
                return null;
            }
            Window window = activity.getWindow();
            // peekDecorView returns null instead of creating a decor view for a window that has
            // none yet.
            return window == null ? null : window.peekDecorView();
        } catch (Throwable t) {
            DevLogger.error(TAG, "no top activity: " + t);
            return null;
        }
    }
}
