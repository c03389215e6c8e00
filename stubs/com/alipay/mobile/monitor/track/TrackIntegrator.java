// Stand-in for the host's TrackIntegrator: the xpath of a view, built from the view tree as
// "/ClassName[index]/..." from the root (decor) view down, index = position among the parent's
// children.
package com.alipay.mobile.monitor.track;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class TrackIntegrator {
    private static final TrackIntegrator INSTANCE = new TrackIntegrator();

    public static TrackIntegrator getInstance() {
        return INSTANCE;
    }

    public String getXpath(View view) {
        if (view == null) {
            return null;
        }
        StringBuilder path = new StringBuilder();
        View current = view;
        while (current != null) {
            ViewParent parent = current.getParent();
            String step = current.getClass().getSimpleName();
            if (parent instanceof ViewGroup) {
                step += "[" + ((ViewGroup) parent).indexOfChild(current) + "]";
            }
            path.insert(0, "/" + step);
            current = parent instanceof View ? (View) parent : null;
        }
        return path.toString();
    }
}
