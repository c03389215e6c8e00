// Stand-in for the host UI library's APAbsTableView (table row view). The project only tests views against this
// type (accessibility and click-area checks skip it), so it is a plain LinearLayout.
package com.alipay.mobile.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class APAbsTableView extends LinearLayout {

    public APAbsTableView(Context context) {
        super(context);
    }

    public APAbsTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
