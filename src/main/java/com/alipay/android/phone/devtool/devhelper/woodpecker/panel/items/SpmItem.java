/*
 * Panel entry in the other group that, when clicked, installs MpassToolKit and then records an
 * event through DevMasLoggerClient on a new background thread. It reports itself enabled in every
 * case.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.android.dev.helper.api.IPanelBean;
import com.mpaas.android.dev.helper.logging.utils.DevMasLoggerClient;
import com.mpaas.android.ex.helper.MpassToolKit;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements IPanelBean directly (not through BasePanelBean); the icon comes from the bundle.
 */
public class SpmItem implements IPanelBean {
    private static final String TAG = SpmItem.class.getName();
    public Drawable icon(Context context) {
        return WoodpeckerUtil.getBundleDrawable(R.drawable.mdh_spm);
    }

    public String title(Context context) {
        return "回放spm用例";
    }

    public boolean onClick(Context context) {
        // Installing here, on the caller's thread, means the toolkit is set up before the logging
        // thread starts.
        MpassToolKit.install(LauncherApplicationAgent.getInstance().getApplicationContext());
        // Each click starts a fresh, untracked thread, so onClick returns true at once without
        // waiting on the logging call.
        new Thread() {
            @Override
            public void run() {
                super.run();
                testOnclick();
            }
        }.start();

        return true;
    }


    public boolean enabled(Context context) {
        return true;
    }

    private void testOnclick() {
        // The extra data map holds a single entry, onClick set to 1, and is sent with the fixed
        // event id passed to mdapLogging.
        Map<String,String> extData=new HashMap<String, String>();
        extData.put("onClick","1");
        DevMasLoggerClient.getInstance().mdapLogging("shengyi",extData);
    }

    public String group() {
        return GROUP_OTHER;
    }
}
