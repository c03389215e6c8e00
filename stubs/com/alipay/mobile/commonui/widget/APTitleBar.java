// Stand-in for the host UI library's APTitleBar (title bar). The project only tests views against this
// type (accessibility and click-area checks skip it), so it is a plain RelativeLayout.
package com.alipay.mobile.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class APTitleBar extends RelativeLayout {

    public APTitleBar(Context context) {
        super(context);
    }

    public APTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
