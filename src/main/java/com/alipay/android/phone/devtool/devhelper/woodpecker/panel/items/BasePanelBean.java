/*
 * Base for panel items whose icon is a bundle drawable chosen by iconId. Items are enabled unless
 * a subclass overrides enabled. Subclasses call the helpers from onClick to open a panel, a
 * floating window or a schema.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.FloatWinBase;
import com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin.FloatWinManager;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.PanelBase;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.PanelManager;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.JumpUtils;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.mpaas.android.dev.helper.api.IPanelBean;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePanelBean implements IPanelBean {
    protected abstract int iconId();

    @Override
    public Drawable icon(Context context) {
        return WoodpeckerUtil.getBundleDrawable(iconId());
    }

    @Override
    public boolean enabled(Context context) {
        return true;
    }


    /**
     * Closes every open panel before starting the floating window, then passes the title inside a
     * parameter map.
     */
    public void floatItem(Class<? extends FloatWinBase> floatWinClass, String title) {
        PanelManager.getInstance().closeAllPanels();
        Map<String, String> map = new HashMap<>();
        // The returned map replaces the empty one, so the window gets whatever addFloatWinName put
        // into the map it returns.
        map = FloatWinBase.addFloatWinName(map, title);
        FloatWinManager.getInstance().startWithTitle(floatWinClass, map);
    }

    public void panelItem(Class<? extends PanelBase> panelClass, String title) {
        PanelManager.getInstance().start(panelClass, title);
    }

    public void schemaItem(String schema) {
        // Null and empty schemas are ignored rather than passed on.
        if (!TextUtils.isEmpty(schema)) {
            JumpUtils.processSchema(schema);
        }
    }

}
