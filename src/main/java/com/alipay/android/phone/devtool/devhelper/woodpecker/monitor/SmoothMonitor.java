/*
 * Holds the jank-frame watch setting and forwards lifecycle calls to one SmoothWatchDog. The
 * enabled flag is read once from shared preferences at construction and is true only for the exact
 * string "true". startIfSettingEnabled starts watching only under that flag, while setEnabled
 * changes the flag in memory and starts or stops at once.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.monitor;

import android.text.TextUtils;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.CacheUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;

/**
 * 用来检测卡帧的主类。
 * 其中具体执行卡帧检测的过程实现在了{@link SmoothWatchDog}类中。
 */
public class SmoothMonitor {
    private static SmoothMonitor instance;
    private BaseSmoothWatcher smoothWatcher;
    private boolean enabled = false;

    private SmoothMonitor() {
        enabled = TextUtils.equals("true", CacheUtil.getSharedPrefString(WoodpeckerConstants.SETTING_JANK_FRAME_MONITOR));
        smoothWatcher = new SmoothWatchDog();
    }

    public synchronized static SmoothMonitor getInstance() {
        if (instance == null) {
            instance = new SmoothMonitor();
        }
        return instance;
    }

    public void startIfSettingEnabled() {
        if (enabled) {
            start();
        }
    }


    /**
     * Does not write back to shared preferences, so the stored value is read again when a new
     * instance is built.
     */
    public void setEnabled(boolean enabled){
        this.enabled = enabled;
        if(enabled){
            start();
        } else{
            stop();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * start, pause, resume and stop do not check enabled; only startIfSettingEnabled and
     * setEnabled consult it.
     */
    public void start() {
        smoothWatcher.start();
    }

    public void pause() {
        smoothWatcher.pause();
    }

    public void resume() {
        smoothWatcher.resume();
    }

    public void stop() {
        smoothWatcher.stop();
    }

    public boolean isRunning() {
        return smoothWatcher.isRunning();
    }

}
