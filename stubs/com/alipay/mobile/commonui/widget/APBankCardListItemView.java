// Stand-in for the host UI library's APBankCardListItemView (bank card list row). The project only tests views against this
// type (accessibility and click-area checks skip it), so it is a plain LinearLayout.
package com.alipay.mobile.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class APBankCardListItemView extends LinearLayout {

    public APBankCardListItemView(Context context) {
        super(context);
    }

    public APBankCardListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
