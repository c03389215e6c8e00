// Stand-in for the host UI library's APCheckboxWithLinkText (check box with a link text). The project only tests views against this
// type (accessibility and click-area checks skip it), so it is a plain LinearLayout.
package com.alipay.mobile.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class APCheckboxWithLinkText extends LinearLayout {

    public APCheckboxWithLinkText(Context context) {
        super(context);
    }

    public APCheckboxWithLinkText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
