/*
 * Keeps the list of open floating windows as a process-wide singleton and starts or closes them by
 * class. start shows an existing window of the exact class instead of creating a second one.
 * Otherwise, when the exclude parameter is "true", it first closes every non-permanent window,
 * then creates the new window with its no-argument constructor and opens it. The finish methods
 * close windows and drop them from the list, and a window that closes itself calls remove.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin;

import android.text.TextUtils;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FloatWinManager {
    private static FloatWinManager instance;

    public static synchronized FloatWinManager getInstance() {
        if (instance == null) {
            instance = new FloatWinManager();
        }
        return instance;
    }

    private FloatWinManager() {
    }

    /**
     * Copy-on-write lets the loops here keep iterating while close() calls back into remove() and
     * changes the list. The synchronized methods are re-entrant, so that same-thread callback does
     * not block.
     */
    private CopyOnWriteArrayList<FloatWinBase> floatWinList = new CopyOnWriteArrayList<>();

    public void start(Class<? extends FloatWinBase> clz) {
        HashMap<String, String> startParams = new HashMap<>();
        startParams.put(FloatWinBase.PARAM_EXCLUDE, "true");
        start(clz, startParams);
    }

    public void startWithTitle(Class<? extends FloatWinBase> clz, Map<String, String> params) {
        HashMap<String, String> startParams = new HashMap<>();
        // Caller params are copied after the default, so they can override it; e.g. passing
        // {exclude: "false"} leaves other windows open.
        startParams.put(FloatWinBase.PARAM_EXCLUDE, "true");
        if (params != null) {
            startParams.putAll(params);
        }
        start(clz, startParams);
    }

    public void startPermanent(Class<? extends FloatWinBase> clz) {
        DevLogger.debug(WoodpeckerConstants.TAG, "startPermanent " + clz.getSimpleName());
        HashMap<String, String> params = new HashMap<>();
        // There is no exclude entry, so starting a permanent window never closes others.
        params.put(FloatWinBase.PARAM_PERMANENT, "true");
        start(clz, params);
    }

    public synchronized void start(Class<? extends FloatWinBase> clz, HashMap<String, String> params) {
        try {
            boolean hasRunningWin = false;
            for (FloatWinBase ps : floatWinList) {
                if (ps.getClass() == clz) {
                    hasRunningWin = true;
                    ps.show();
                }
            }
            if (!hasRunningWin) {
                boolean excludeOther = params != null && TextUtils.equals("true", params.get(FloatWinBase.PARAM_EXCLUDE));
                // 关闭掉其他的floatWins
                if (excludeOther) {
                    List<FloatWinBase> toDel = new ArrayList<>();
                    for (FloatWinBase w : floatWinList) {
                        if (!w.isPermanent()) {
                            toDel.add(w);
                        }
                    }
                    finish(toDel);
                }

                // Any failure, such as a class without an accessible no-argument constructor, is
                // logged and no window is added.
                FloatWinBase target = clz.newInstance();
                target.open(params);
                // Added only after open() returns, so a window that throws while opening is never
                // listed.
                floatWinList.add(target);
            }
        } catch (Exception e) {
            DevLogger.warn(WoodpeckerConstants.TAG, e);
        }
    }

    // 关闭指定的
    public synchronized void finish(FloatWinBase floatWin) {
        floatWin.close();
        remove(floatWin);
    }

    public synchronized void finish(Class<? extends FloatWinBase> clz) {
        if (!floatWinList.isEmpty()) {
            List<FloatWinBase> toBeRemoved = new ArrayList<>();
            for (FloatWinBase w : floatWinList) {
                if (w.getClass() == clz) {
                    w.close();
                    toBeRemoved.add(w);
                }
            }
            if (!toBeRemoved.isEmpty()) {
                floatWinList.removeAll(toBeRemoved);
            }
        }
    }

    public synchronized void finish(List<FloatWinBase> floatWins) {
        if (floatWins != null && !floatWins.isEmpty()) {
            for (FloatWinBase w : floatWins) {
                w.close();
            }
            floatWinList.removeAll(floatWins);
        }
    }

    public synchronized void remove(FloatWinBase floatWin) {
        if (!floatWinList.isEmpty()) {
            floatWinList.remove(floatWin);
        }
    }

    public void start(Class<? extends FloatWinBase> clz, String titleString) {
        // Puts the title under floatWindowName, so the window reports its elapsed time under that
        // name, and starts the window exclusively.
        startWithTitle(clz, FloatWinBase.addFloatWinName(new HashMap<String, String>(), titleString));
    }
}
