/*
 * Framework metadata that registers the Woodpecker micro-app with the host. Its constructor names
 * the entry and describes WoodpeckerApp under Constant.APPID. Unless
 * WoodpeckerUtil.shouldDeactivation says otherwise, it also adds WoodpeckerBroadcastReceiver for
 * launcher tab changes and initializes WoodpeckerLauncher directly.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker;

import android.util.Log;

import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.framework.BaseMetaInfo;
import com.alipay.mobile.framework.app.ApplicationDescription;
import com.alipay.mobile.framework.msg.BroadcastReceiverDescription;

public class MetaInfo extends BaseMetaInfo {

    public MetaInfo(){
        Log.e("MetaInfo", "MetaInfo");
        System.out.println("MetaInfo----");
        setEntry("Woodpecker-App");
        ApplicationDescription appDes = new ApplicationDescription();
        appDes.setName("WoodpeckerApp");
        appDes.setClassName(WoodpeckerApp.class.getName());
        appDes.setAppId(Constant.APPID);
        addApplication(appDes);

        // When deactivated, the app is still registered, but no receiver is added and the launcher
        // is not initialized.
        if(!WoodpeckerUtil.shouldDeactivation()){
            BroadcastReceiverDescription broadcastReceiverDescription = new BroadcastReceiverDescription();
            broadcastReceiverDescription.setClassName(WoodpeckerBroadcastReceiver.class.getName());
            broadcastReceiverDescription.setMsgCode(new String[]{"com.alipay.mobile.LAUNCHER_TAB_CHANGED"});
            addBroadcastReceiver(broadcastReceiverDescription);

            WoodpeckerLauncher.getInstance().init();
        }

    }

}
