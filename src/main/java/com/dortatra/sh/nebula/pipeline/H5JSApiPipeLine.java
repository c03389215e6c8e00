/*
 * When run, registers H5TradePayPlugin with MPNebula at page scope under the listed bridge action
 * names.
 */
package com.dortatra.sh.nebula.pipeline;

import com.mpaas.nebula.adapter.api.MPNebula;
import com.dortatra.sh.nebula.jsapi.H5TradePayPlugin;

/**
 * jsapi注册
 */
public class H5JSApiPipeLine implements Runnable {
    @Override
    public void run() {
        // The plugin is passed by class name rather than as an instance, together with a bundle
        // name, the "page" scope and the actions it is offered.
        MPNebula.registerH5Plugin(H5TradePayPlugin.class.getName(),
                "com-mpaas-nebula-adapter-mpaasnebulaadapter",
                "page",
                new String[]{"tradePay",
                        "tradePayWechat",
                        "getPOI",
                        "cleanCache",
                        "startApp",
                        "getPreferences",
                        "chooseFile",
                        "openEditor",
                        "openFile",
                        "getUtdid",
                        "preview",
                        "h5PageShouldLoadUrl"
                });
    }
}
