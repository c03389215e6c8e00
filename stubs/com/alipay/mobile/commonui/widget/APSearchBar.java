// Stand-in for the host UI library's APSearchBar (search bar). The project only tests views against this
// type (accessibility and click-area checks skip it), so it is a plain LinearLayout.
package com.alipay.mobile.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class APSearchBar extends LinearLayout {

    public APSearchBar(Context context) {
        super(context);
    }

    public APSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
