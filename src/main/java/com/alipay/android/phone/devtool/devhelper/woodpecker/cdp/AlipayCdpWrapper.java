/*
 * Drives the app's advertisement service for a developer tool. Two methods look up space info,
 * either for the current page or for a given code, and pass the result to an ICdpDialogWrapper as
 * a dialog. The rest build SpaceInfo objects locally and push them to the service to show mock
 * announcements, notifications and full-screen ads. Every method finds the service through the
 * launcher's micro-application context at call time, and most cast it to AdvertisementServiceImpl
 * to reach getAppId and showSpaceInfoAd. Methods without an activity parameter act on the top
 * activity and return quietly when it is null or finishing.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.cdp;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.android.phone.businesscommon.advertisement.AdvertisementService;
import com.alipay.android.phone.businesscommon.advertisement.impl.AdvertisementServiceImpl;
import com.alipay.cdp.common.service.facade.space.domain.SpaceInfo;
import com.alipay.cdp.common.service.facade.space.domain.SpaceObjectBehavior;
import com.alipay.cdp.common.service.facade.space.domain.SpaceObjectInfo;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class AlipayCdpWrapper implements ICdpWrapper {


    /**
     * Text shared by the mock announcements and notifications; the global announcement adds a
     * prefix to it.
     */
    public static final String AD_TEXT = "mock本地公告测试,公告小黄条相关问题请查看文档!内容要长长长长^_^";

    @Override
    public void showCurrentAd(final Activity activity, final ICdpDialogWrapper dialogWrapper) {
        AdvertisementService advertisementService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(AdvertisementService.class.getName());
        // The cast assumes the service found is the AdvertisementServiceImpl implementation, the
        // type that provides getAppId here.
        final AdvertisementServiceImpl adImpl = (AdvertisementServiceImpl) advertisementService;
        final String appId = adImpl.getAppId(activity);
        // The activity's simple class name serves as the view id when asking for this page's
        // spaces.
        final String viewId = activity.getClass().getSimpleName();
        // The result arrives through the callback. On success the dialog title holds the app id,
        // the view id and the number of spaces found, and the body is the list's toString. onFail
        // shows nothing.
        advertisementService.getSpaceInfoByPage(appId, viewId, new AdvertisementService.IAdGetSpaceInfoCallBack() {
            @Override
            public void onSuccess(List<SpaceInfo> spaceCodes) {
                dialogWrapper.showDialog(activity, "appid:" + appId + " viewid:" + viewId + " 发现展位" + spaceCodes.size() + "个", spaceCodes.toString());
            }

            @Override
            public void onFail(List<String> errorSpaceCodes) {

            }
        });
    }

    @Override
    public void showSpaceCodeAd(final Activity activity, final ICdpDialogWrapper dialogWrapper, final String spaceCode) {
        AdvertisementService advertisementService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(AdvertisementService.class.getName());
        // Asks for one space by its code. On success the dialog uses the code as its title and the
        // space's toString as its body. onFail shows nothing.
        advertisementService.getSpaceInfoByCode(spaceCode, new AdvertisementService.IAdGetSingleSpaceInfoCallBack() {
            @Override
            public void onSuccess(SpaceInfo spaceInfo) {
                dialogWrapper.showDialog(activity, spaceCode, spaceInfo.toString());
            }

            @Override
            public void onFail() {

            }
        });
    }

    @Override
    public void showTopAd(Activity topActivity, ICdpDialogWrapper dialogWrapper) {
        AdvertisementService advertisementService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(AdvertisementService.class.getName());
        // A null activity skips both the announcement and the toast.
        if (topActivity != null) {
            advertisementService.addAnnouncement(topActivity, AD_TEXT);
            Toast.makeText(topActivity, "已在当前页面插入top公告", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showAllTopAd(boolean show) {
        AdvertisementService advertisementService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(AdvertisementService.class.getName());
        // The top activity may be missing or closing, and then nothing is inserted or deleted.
        Activity activity = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (show) {
            // App id and view id are set to "*" rather than to the current page's values, unlike
            // the single-page mocks below.
            String appId = "*";
            String viewId = "*";
            SpaceInfo spaceInfo = new SpaceInfo();
            // The fixed code "localMockAd" is also the key the hide branch deletes by, so both
            // branches must use the same value.
            spaceInfo.spaceCode = "localMockAd";
            spaceInfo.height = 36;
            spaceInfo.location = "TOP";
            spaceInfo.appId = appId;
            spaceInfo.androidViewId = viewId;
            spaceInfo.multiStyle = "ANNOUNCEMENT";
            spaceInfo.updatePolicy = "NEVER";

            SpaceObjectInfo soi = new SpaceObjectInfo();
            soi.objectId = activity.getClass().getSimpleName();
            soi.content = "[全局公告]" + AD_TEXT;
            soi.priority = 489;
            soi.behaviors = new ArrayList<SpaceObjectBehavior>();
            SpaceObjectBehavior sob = new SpaceObjectBehavior();
            sob.behavior = "CLOSE_AFTER_SHUT";
            soi.behaviors.add(sob);

            spaceInfo.spaceObjectList = new ArrayList<SpaceObjectInfo>();
            spaceInfo.spaceObjectList.add(soi);

            List<SpaceInfo> list = new ArrayList<SpaceInfo>();
            list.add(spaceInfo);
            // The cache singleton is reached by reflection. getInstance is static, so the argument
            // passed to invoke is ignored, and insertSpaceInfoList then stores the one-entry list.
            // checkAndShowAd runs after the insert so the service sees the new entry. Any
            // exception in these steps, such as a missing class or method, is caught and ends the
            // method with no toast.
            try {
                Class cls = Class.forName("com.alipay.android.phone.businesscommon.advertisement.db.AdDBCacheSingleton");
                Method getInstanceMethod = cls.getDeclaredMethod("getInstance");
                Object cache = getInstanceMethod.invoke(cls);
                Method insertMethod = cls.getDeclaredMethod("insertSpaceInfoList", List.class);
                insertMethod.invoke(cache, list);

                advertisementService.checkAndShowAd();

                Toast.makeText(activity, "已在所有页面插入top公告", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {

            }
        } else {
            // Hiding mirrors showing. deleteSpaceInfo drops the cached entry by its code, then
            // removeAdvertisement takes it off the top activity, passing an empty first argument.
            // Any exception ends the method silently.
            try {
                Class cls = Class.forName("com.alipay.android.phone.businesscommon.advertisement.db.AdDBCacheSingleton");
                Method getInstanceMethod = cls.getDeclaredMethod("getInstance");
                Object cache = getInstanceMethod.invoke(cls);
                Method deleteMethod = cls.getDeclaredMethod("deleteSpaceInfo", String.class);
                deleteMethod.invoke(cache, "localMockAd");

                advertisementService.removeAdvertisement("", activity, "localMockAd");
                Toast.makeText(activity, "已在所有页面删除top公告", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void showNotifyAd() {
        AdvertisementService advertisementService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(AdvertisementService.class.getName());
        final AdvertisementServiceImpl adImpl = (AdvertisementServiceImpl) advertisementService;
        Activity activity = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Builds a space with one object, using the activity's simple class name as space code,
        // view id and object id, placed FLOATTOP in NOTIFY style. It is shown directly through
        // showSpaceInfoAd, without touching the cache.
        String appId = adImpl.getAppId(activity);
        String viewId = activity.getClass().getSimpleName();
        SpaceInfo spaceInfo = new SpaceInfo();
        spaceInfo.spaceCode = activity.getClass().getSimpleName();
        spaceInfo.height = 36;
        spaceInfo.location = "FLOATTOP";
        spaceInfo.appId = appId;
        spaceInfo.androidViewId = viewId;
        spaceInfo.multiStyle = "NOTIFY";
        spaceInfo.updatePolicy = "NEVER";


        SpaceObjectInfo soi = new SpaceObjectInfo();
        soi.objectId = activity.getClass().getSimpleName();
        soi.content = AD_TEXT;
        soi.priority = 490;
        soi.behaviors = new ArrayList<SpaceObjectBehavior>();
        SpaceObjectBehavior sob = new SpaceObjectBehavior();
        sob.behavior = "CLOSE_AFTER_SHUT";
        soi.behaviors.add(sob);

        spaceInfo.spaceObjectList = new ArrayList<SpaceObjectInfo>();
        spaceInfo.spaceObjectList.add(soi);
        adImpl.showSpaceInfoAd(activity, spaceInfo);
        Toast.makeText(activity, "已在当前页面插入半透明float公告", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNativeFullAd() {
        AdvertisementService advertisementService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(AdvertisementService.class.getName());
        final AdvertisementServiceImpl adImpl = (AdvertisementServiceImpl) advertisementService;
        Activity activity = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String appId = adImpl.getAppId(activity);
        String viewId = activity.getClass().getSimpleName();

        // Full-screen BANNER space with one PIC_TEXT object. Its image address, click address and
        // LAYER_TYPE entry are fixed. Unlike the other mocks, this one shows no toast.
        SpaceInfo spaceInfo = new SpaceInfo();
        spaceInfo.spaceCode = activity.getClass().getSimpleName();
        spaceInfo.location = "FULL";
        spaceInfo.appId = appId;
        spaceInfo.androidViewId = viewId;
        spaceInfo.multiStyle = "BANNER";
        spaceInfo.updatePolicy = "NEVER";

        SpaceObjectInfo soi = new SpaceObjectInfo();
        soi.objectId = activity.getClass().getSimpleName();
        soi.contentType = "PIC_TEXT";
        soi.bizExtInfo = new HashMap<String, String>();
        soi.bizExtInfo.put("LAYER_TYPE", "normal");
        soi.hrefUrl = "https://cdn.example/cdp/HnCKJRnXyyEQJDE.jpg";
        soi.actionUrl = "https://m.baidu.com/";
        soi.content = "查看详情";
        soi.priority = 490;

        spaceInfo.spaceObjectList = new ArrayList<SpaceObjectInfo>();
        spaceInfo.spaceObjectList.add(soi);

        adImpl.showSpaceInfoAd(activity, spaceInfo);
    }

    @Override
    public void showFloatAd() {
        AdvertisementService advertisementService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(AdvertisementService.class.getName());
        final AdvertisementServiceImpl adImpl = (AdvertisementServiceImpl) advertisementService;
        Activity activity = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Any announcement already on the activity is removed first. A FLOATTOP ANNOUNCEMENT space
        // with priority 491 is then shown through showSpaceInfoAd.
        advertisementService.removeAnnouncement(activity);
        String appId = adImpl.getAppId(activity);
        String viewId = activity.getClass().getSimpleName();
        SpaceInfo spaceInfo = new SpaceInfo();
        spaceInfo.spaceCode = activity.getClass().getSimpleName();
        spaceInfo.height = 36;
        spaceInfo.location = "FLOATTOP";
        spaceInfo.appId = appId;
        spaceInfo.androidViewId = viewId;
        spaceInfo.multiStyle = "ANNOUNCEMENT";
        spaceInfo.updatePolicy = "NEVER";

        SpaceObjectInfo soi = new SpaceObjectInfo();
        soi.objectId = activity.getClass().getSimpleName();
        soi.content = AD_TEXT;
        soi.priority = 491;
        soi.behaviors = new ArrayList<SpaceObjectBehavior>();
        SpaceObjectBehavior sob = new SpaceObjectBehavior();
        sob.behavior = "CLOSE_AFTER_SHUT";
        soi.behaviors.add(sob);

        spaceInfo.spaceObjectList = new ArrayList<SpaceObjectInfo>();
        spaceInfo.spaceObjectList.add(soi);
        adImpl.showSpaceInfoAd(activity, spaceInfo);
        Toast.makeText(activity, "已在当前页面插入float公告", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showH5FullAd() {
        AdvertisementService advertisementService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(AdvertisementService.class.getName());
        final AdvertisementServiceImpl adImpl = (AdvertisementServiceImpl) advertisementService;
        Activity activity = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String appId = adImpl.getAppId(activity);
        String viewId = activity.getClass().getSimpleName();
        // Same full-screen BANNER layout as the native version, but the object's content type is
        // URL and its content is a fixed app link rather than text. No toast is shown.
        SpaceInfo spaceInfo = new SpaceInfo();
        spaceInfo.spaceCode = activity.getClass().getSimpleName();
        spaceInfo.location = "FULL";
        spaceInfo.appId = appId;
        spaceInfo.androidViewId = viewId;
        spaceInfo.multiStyle = "BANNER";
        spaceInfo.updatePolicy = "NEVER";

        SpaceObjectInfo soi = new SpaceObjectInfo();
        soi.objectId = activity.getClass().getSimpleName();
        soi.contentType = "URL";
        soi.content = "alipays://platformapi/startapp?appId=20000067&transparent=YES&bc=1711276032&url=https%3A%2F%2Fpages.example%2Ffd-in6ugp68%2Findex.html";
        soi.priority = 490;

        spaceInfo.spaceObjectList = new ArrayList<SpaceObjectInfo>();
        spaceInfo.spaceObjectList.add(soi);

        adImpl.showSpaceInfoAd(activity, spaceInfo);
    }
}
