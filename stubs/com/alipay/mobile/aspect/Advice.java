// Stand-in for the host framework's aspect Advice: the six callbacks the framework calls at a
// registered pointcut. An around callback returning null (or a Pair whose first is not TRUE) lets
// the original call proceed.
package com.alipay.mobile.aspect;

import android.util.Pair;

public interface Advice {
    void onCallBefore(String pointCut, Object target, Object[] args);

    void onCallAfter(String pointCut, Object target, Object[] args);

    Pair<Boolean, Object> onCallAround(String pointCut, Object target, Object[] args);

    void onExecutionBefore(String pointCut, Object thisPoint, Object[] args);

    void onExecutionAfter(String pointCut, Object thisPoint, Object[] args);

    Pair<Boolean, Object> onExecutionAround(String pointCut, Object thisPoint, Object[] args);
}
