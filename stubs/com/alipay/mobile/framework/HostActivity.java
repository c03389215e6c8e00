// Stand-in for a host app screen (not a host class): a plain screen on BaseActivity, a FrameLayout
// with one line of text, for the bundle's float windows to sit on.
package com.alipay.mobile.framework;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alipay.mobile.framework.app.ui.BaseActivity;

public class HostActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);
        TextView text = new TextView(this);
        text.setText("Host screen");
        text.setTextSize(20);
        text.setTextColor(Color.DKGRAY);
        root.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
    }
}
