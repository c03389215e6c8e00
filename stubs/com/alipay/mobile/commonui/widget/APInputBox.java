// Stand-in for the host UI library's APInputBox: a single-line input row wrapping an
// EditText. Used in the start_app_activity layout (StartAppActivity, id "appid"); android:hint and
// android:inputType given in the layout are passed to the EditText.
package com.alipay.mobile.commonui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

public class APInputBox extends LinearLayout {

    private static final int[] ATTRS = new int[] {android.R.attr.hint, android.R.attr.inputType};

    private EditText inputName;

    public APInputBox(Context context) {
        super(context);
        init(context, null);
    }

    public APInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inputName = new EditText(context);
        inputName.setSingleLine(true);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            CharSequence hint = a.getText(0);
            if (hint != null) {
                inputName.setHint(hint);
            }
            if (a.hasValue(1)) {
                inputName.setInputType(a.getInt(1, inputName.getInputType()));
            }
            a.recycle();
        }
        addView(inputName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setText(String text) {
        inputName.setText(text);
    }

    public EditText getInputName() {
        return inputName;
    }

    public String getInputedText() {
        return inputName.getText().toString();
    }
}
