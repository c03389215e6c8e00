// Stand-in for the host framework's FrameworkPointCutManager: keeps the advice registered per
// pointcut signature and lets the stand-in framework classes call it at those pointcuts. Advice
// exceptions are not caught.
package com.alipay.mobile.aspect;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrameworkPointCutManager {
    private static final FrameworkPointCutManager INSTANCE = new FrameworkPointCutManager();

    private final Map<String, List<Advice>> advices = new HashMap<String, List<Advice>>();

    public static FrameworkPointCutManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerPointCutAdvice(String[] pointCuts, Advice advice) {
        if (pointCuts == null || advice == null) {
            return;
        }
        for (String pointCut : pointCuts) {
            List<Advice> list = advices.get(pointCut);
            if (list == null) {
                list = new ArrayList<Advice>();
                advices.put(pointCut, list);
            }
            list.add(advice);
        }
    }

    /** Host side: a fresh host process starts with no advice. */
    public synchronized void clear() {
        advices.clear();
    }

    private synchronized List<Advice> adviceFor(String pointCut) {
        List<Advice> list = advices.get(pointCut);
        return list == null ? new ArrayList<Advice>() : new ArrayList<Advice>(list);
    }

    /** Before the pointcut body: call then execution callbacks. */
    public void before(String pointCut, Object target, Object[] args) {
        for (Advice advice : adviceFor(pointCut)) {
            advice.onCallBefore(pointCut, target, args);
            advice.onExecutionBefore(pointCut, target, args);
        }
    }

    /** After the pointcut body: execution then call callbacks. */
    public void after(String pointCut, Object target, Object[] args) {
        for (Advice advice : adviceFor(pointCut)) {
            advice.onExecutionAfter(pointCut, target, args);
            advice.onCallAfter(pointCut, target, args);
        }
    }

    /**
     * Around the pointcut body. Returns the first Pair whose first value is TRUE (the advice took
     * the call over, second is the result), or null when the original body should run.
     */
    public Pair<Boolean, Object> around(String pointCut, Object target, Object[] args) {
        for (Advice advice : adviceFor(pointCut)) {
            Pair<Boolean, Object> result = advice.onCallAround(pointCut, target, args);
            if (result != null && Boolean.TRUE.equals(result.first)) {
                return result;
            }
            result = advice.onExecutionAround(pointCut, target, args);
            if (result != null && Boolean.TRUE.equals(result.first)) {
                return result;
            }
        }
        return null;
    }
}
