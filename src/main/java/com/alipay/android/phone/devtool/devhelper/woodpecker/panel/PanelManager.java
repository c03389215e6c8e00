/*
 * Keeps a singleton registry of open panels and starts panels by class. A registered instance of
 * exactly that class is restored; otherwise a new one is created, initialized with the bundle,
 * opened and registered. Panels leave the list through remove() when performDispose runs, and
 * closeAllPanels closes each one.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.os.Bundle;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.mpaas.android.dev.helper.api.Constrants;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * panels manager
 */
public class PanelManager {

    private static PanelManager instance;

    private List<PanelBase> panels = new ArrayList<>();

    synchronized public static PanelManager getInstance() {
        if (instance == null) {
            instance = new PanelManager();
        }
        return instance;
    }

    private PanelManager() {
    }

    public void start(Class<? extends PanelBase> panelClass){
        start(panelClass,new Bundle());
    }

    /**
     * Removing a panel that is no longer in the list changes nothing, so it does not matter
     * whether close() has already disposed it.
     */
    public void finish(PanelBase panel){
        panel.close();
        remove(panel);
    }

    public void remove(PanelBase panel){
        if (!panels.isEmpty()) {
            panels.remove(panel);
        }
    }

    /**
     * close() removes each panel from this same list (at once when its dialog is hidden), so the
     * loop runs over a copy.
     */
    public void closeAllPanels(){
        if (panels != null){
            for(PanelBase panel:new ArrayList<>(panels)){
                panel.close();
            }
        }
    }

    public void start(Class<? extends PanelBase> panelClass,String title){
        Bundle bundle = new Bundle();
        start(panelClass, Constrants.title(bundle,title));
    }

    /**
     * The class match uses getClass() ==, so a subclass instance does not count as running. Each
     * matching panel is restored.
     */
    public void start(Class<? extends PanelBase> panelClass,Bundle bundle){
        try{
            boolean hasRunningPanel = false;
            for (PanelBase ps:panels){
                if (ps.getClass() == panelClass){
                    hasRunningPanel = true;
                    ps.restoreShow();
                }
            }
            if (!hasRunningPanel){
                // Needs an accessible no-arg constructor. If creation, init or open throws, the
                // exception is only logged and the panel is not registered.
                PanelBase panel = panelClass.newInstance();
                panel.performInit(bundle);
                panel.open();
                // The bundle's title becomes the name used in the duration report at close.
                panel.setClick_item_name(Constrants.title(bundle));
                panels.add(panel);
            }
        }catch (Exception ex){
            DevLogger.warn(WoodpeckerConstants.TAG,ex);
        }

    }


}
