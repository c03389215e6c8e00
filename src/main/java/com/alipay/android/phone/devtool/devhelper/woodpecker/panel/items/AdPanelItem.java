/*
 * Tool-group item that opens AdPanel. It shows as enabled only when the advertisement service
 * class named by the constant can be loaded.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.AdPanel;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.PanelManager;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.mpaas.android.dev.helper.api.IPanelBean;

public class AdPanelItem implements IPanelBean {
    /**
     * Fully qualified class name probed by enabled. The class is only loaded, never instantiated.
     */
    public static final String CDP_CDP_ADVERTISEMENT_SERVICE = "com.mpaas.cdp.CdpAdvertisementService";

    @Override
    public Drawable icon(Context context) {
        return WoodpeckerUtil.getBundleDrawable(R.drawable.mdh_ad);
    }

    @Override
    public String title(Context context) {
        return "广告";
    }

    @Override
    public boolean onClick(Context context) {
        // Unlike the BasePanelBean subclasses, this item calls PanelManager directly, with its own
        // title as the panel title.
        PanelManager.getInstance().start(AdPanel.class,title(context));
        return true;
    }

    @Override
    public boolean enabled(Context context) {
        boolean serviceFound= false;
        try {
            // Class.forName either returns a class or throws, so this is true whenever loading
            // succeeds. Any Throwable, including a missing class, leaves it false.
            serviceFound = Class.forName(CDP_CDP_ADVERTISEMENT_SERVICE)!=null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return serviceFound;
    }

    @Override
    public String group() {
        return GROUP_TOOL;
    }
}
