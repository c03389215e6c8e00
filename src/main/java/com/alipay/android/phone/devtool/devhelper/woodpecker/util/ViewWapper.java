/*
 * Wraps a View so that wrappers compare equal by the resource name DefectUtils reports for the
 * view. deduplicationView uses that equality to rewrite a collection in place, keeping one view
 * per resource name.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.util;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;

public class ViewWapper {
    private View view;
    String resourceName;

    public ViewWapper(View view) {
        this.view = view;
        this.resourceName = DefectUtils.getResourcesName(view);
    }

    public View getView() {
        return view;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ViewWapper that = (ViewWapper) o;
        return Objects.equals(resourceName, that.resourceName);
    }

    @Override
    public int hashCode() {
        return resourceName != null ? resourceName.hashCode() : super.hashCode();
    }

    public static void deduplicationView(Collection<View> views) {
        ArrayList<View> viewsBack = new ArrayList<>(views);

        HashSet<ViewWapper> viewHashSet = new HashSet<>();

        for (View view : viewsBack) {
            ViewWapper wapper = new ViewWapper(view);
            // Views with no resource name are dropped outright rather than kept once.
            if(wapper.resourceName != null) {
                viewHashSet.add(wapper);
            }
        }
        // The copy made above lets the caller's collection be cleared and refilled. The refilled
        // order follows HashSet iteration, not input order, and for a repeated name the first view
        // seen survives because HashSet.add ignores later equal elements.
        views.clear();

        for(ViewWapper wapper : viewHashSet) {
            View view = wapper.getView();
            views.add(view);
        }
    }
}
