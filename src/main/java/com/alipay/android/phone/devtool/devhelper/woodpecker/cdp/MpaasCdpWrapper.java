/*
 * Developer-tool actions that drive the CDP advertisement service: every method fetches
 * CdpAdvertisementService from the micro-application context and, where it needs calls missing
 * from the interface, casts it to CdpAdvertisementServiceImpl. The two query methods ask the
 * service for space data and pass the result to the supplied ICdpDialogWrapper. The other methods
 * build one SpaceInfo holding one SpaceObjectInfo, or call the impl directly, and render it on an
 * activity. showAllTopAd instead writes to or deletes from the ad cache database by reflection
 * under the space code "localMockAd", so an insert and its later delete must use that same code.
 * No state is kept between calls except the two constants.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.cdp;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.impl.CdpAdvertisementServiceImpl;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectBehavior;
import com.mpaas.cdp.structure.SpaceObjectInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MpaasCdpWrapper implements ICdpWrapper {

    /**
     * Fully qualified class name loaded by Class.forName in showAllTopAd; if it stops matching the
     * cache singleton, both branches there throw, print the stack trace and show no toast.
     */
    public static final String AD_DB="com.mpaas.cdp.biz.db.AdDBCacheSingleton";
    /**
     * Announcement body reused by showTopAd, showNotifyAd, showFloatAd and, with a prefix, by
     * showAllTopAd.
     */
    public static final String AD_TEXT="mock本地公告测试,公告小黄条相关问题请查看文档!内容要长长长长^_^";

    /**
     * Looks up every ad space registered for the given activity's page and shows the result list
     * in a dialog.
     */
    @Override
    public void showCurrentAd(Activity activity,ICdpDialogWrapper dialogWrapper) {
        CdpAdvertisementService adService=LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(CdpAdvertisementService.class.getName());
        CdpAdvertisementServiceImpl adImpl=(CdpAdvertisementServiceImpl)adService;
        // The page key is the pair (appId from the impl, activity simple class name), e.g. an
        // activity class com.x.MainActivity gives viewId "MainActivity".
        final String appId=adImpl.getAppId(activity);
        final String viewId=activity.getClass().getSimpleName();
        adImpl.getSpaceInfoByPage(appId,viewId,new CdpAdvertisementService.IAdGetSpaceInfoCallBack() {
            @Override
            public void onSuccess(List<SpaceInfo> list) {
                // Dialog title carries both ids and the count of spaces found (0 for an empty
                // list); the body is the list's toString.
                dialogWrapper.showDialog(activity,"appid:"+appId+" viewid:"+viewId+" 发现展位"+list.size()+"个",list.toString());
            }

            // On failure nothing is shown, so the user gets no dialog at all.
            @Override
            public void onFail(List<String> list) {

            }
        });
    }

    /**
     * Fetches a single space by its code and shows it in a dialog titled with that code.
     */
    @Override
    public void showSpaceCodeAd(Activity activity,ICdpDialogWrapper dialogWrapper,final String spaceCode) {
        CdpAdvertisementService adService=LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(CdpAdvertisementService.class.getName());
        adService.getSpaceInfoByCode(spaceCode,new CdpAdvertisementService.IAdGetSingleSpaceInfoCallBack() {
            @Override
            public void onSuccess(SpaceInfo spaceInfo) {
                dialogWrapper.showDialog(activity,spaceCode,spaceInfo.toString());
            }

            // As above, a failed lookup produces no dialog.
            @Override
            public void onFail() {

            }
        });
    }

    @Override
    public void showTopAd(Activity curAct, ICdpDialogWrapper dialogWrapper) {
        CdpAdvertisementService adService=LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(CdpAdvertisementService.class.getName());
        // A null activity makes the call a no-op, with no announcement and no toast.
        if(curAct!=null){
            ((CdpAdvertisementServiceImpl)adService).addAnnouncement(curAct,AD_TEXT);
            Toast.makeText(curAct,"已在当前页面插入top公告",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * toadd true inserts the shared top announcement into the cache, and false deletes it by the
     * same space code.
     */
    @Override
    public void showAllTopAd(boolean toadd) {
        CdpAdvertisementService adService=LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(CdpAdvertisementService.class.getName());
        CdpAdvertisementServiceImpl adImpl=(CdpAdvertisementServiceImpl)adService;
        // The top activity comes through a reference whose get() can return null, so the null and
        // isFinishing checks below guard every branch.
        Activity curAct=LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
        if(curAct!=null  &&!curAct.isFinishing()){
            if(toadd){
                // "*" is written into appId and androidViewId instead of the current page's ids,
                // unlike the per-page methods further down.
                String appId="*";
                String viewId="*";

                SpaceInfo spaceInfo=new SpaceInfo();
                // This code is the key the delete branch passes to deleteSpaceInfo and
                // removeAdvertisement; change all three together.
                spaceInfo.spaceCode="localMockAd";
                spaceInfo.height=36;
                spaceInfo.location="TOP";
                spaceInfo.appId=appId;
                spaceInfo.androidViewId=viewId;
                spaceInfo.multiStyle="ANNOUNCEMENT";

                SpaceObjectInfo soi=new SpaceObjectInfo();
                soi.objectId=curAct.getClass().getSimpleName();
                soi.content="[全局公告]"+AD_TEXT;
                // Priorities differ per mock: 489 here, 490 for notify, H5 and native full ads,
                // and 491 for the float ad.
                soi.priority=489;
                soi.behaviors=new ArrayList<SpaceObjectBehavior>();
                SpaceObjectBehavior sob=new SpaceObjectBehavior();
                // Each mock announcement object carries the single behavior CLOSE_AFTER_SHUT.
                sob.behavior="CLOSE_AFTER_SHUT";
                soi.behaviors.add(sob);

                spaceInfo.spaceObjectList=new ArrayList<SpaceObjectInfo>();
                spaceInfo.spaceObjectList.add(soi);

                List<SpaceInfo> spaceInfos=new ArrayList<SpaceInfo>();
                spaceInfos.add(spaceInfo);

                try {
                    // getInstance is static, so the class object passed to invoke as receiver is
                    // ignored and the singleton is returned.
                    Class c = Class.forName(AD_DB);
                    // 通过反射获取缓存数据库单例
                    Method getInstanceMethod = c.getDeclaredMethod("getInstance");
                    Object cache = getInstanceMethod.invoke(c);

                    // Looked up with a List parameter, so the one-element spaceInfos list is
                    // stored through insertSpaceInfoList.
                    Method insertMethod=c.getDeclaredMethod("insertSpaceInfoList", new Class[] {List.class });
                    insertMethod.invoke(cache, spaceInfos);

                    // checkAndShowAd runs only after the insert, so the check on the current
                    // activity sees the new cache entry.
                    adImpl.checkAndShowAd(curAct);
                    Toast.makeText(curAct,"已在所有页面插入top公告",Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {
                try{
                    Class c = Class.forName(AD_DB);
                    Method getInstanceMethod = c.getDeclaredMethod("getInstance");
                    Object cache = getInstanceMethod.invoke(c);

                    // The cache entry is deleted first, then removeAdvertisement takes the view
                    // off the current activity; other activities rely on the cache deletion alone.
                    Method deleteMethod=c.getDeclaredMethod("deleteSpaceInfo", new Class[] {String.class });
                    deleteMethod.invoke(cache, "localMockAd");

                    adImpl.removeAdvertisement(curAct,"localMockAd");
                    Toast.makeText(curAct,"已在所有页面删除top公告",Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void showNotifyAd() {
        CdpAdvertisementService adService=LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(CdpAdvertisementService.class.getName());
        CdpAdvertisementServiceImpl adImpl=(CdpAdvertisementServiceImpl)adService;
        Activity curAct=LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
        if(curAct!=null && !curAct.isFinishing()){
            // As in showCurrentAd, the ids come from the impl's appId and the activity simple
            // class name; spaceCode and objectId reuse that same simple name.
            final String appId=adImpl.getAppId(curAct);
            final String viewId=curAct.getClass().getSimpleName();

            SpaceInfo spaceInfo=new SpaceInfo();
            spaceInfo.spaceCode=curAct.getClass().getSimpleName();
            spaceInfo.height=36;
            // FLOAT_TOP location combined with NOTIFY style; showFloatAd differs only in style
            // ANNOUNCEMENT, priority 491 and the prior removal.
            spaceInfo.location="FLOAT_TOP";
            spaceInfo.appId=appId;
            spaceInfo.androidViewId=viewId;
            spaceInfo.multiStyle="NOTIFY";

            SpaceObjectInfo soi=new SpaceObjectInfo();
            soi.objectId=curAct.getClass().getSimpleName();
            soi.content=AD_TEXT;
            soi.priority=490;
            soi.behaviors=new ArrayList<SpaceObjectBehavior>();
            SpaceObjectBehavior sob=new SpaceObjectBehavior();
            sob.behavior="CLOSE_AFTER_SHUT";
            soi.behaviors.add(sob);

            spaceInfo.spaceObjectList=new ArrayList<SpaceObjectInfo>();
            spaceInfo.spaceObjectList.add(soi);

            // Renders the space directly on the activity without going through the cache, so it
            // does not carry over to other pages; the callback argument is null.
            adImpl.showSpaceInfoAd(curAct,spaceInfo,null);
            Toast.makeText(curAct,"已在当前页面插入半透明float公告",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showFloatAd() {
        CdpAdvertisementService adService=LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(CdpAdvertisementService.class.getName());
        CdpAdvertisementServiceImpl adImpl=(CdpAdvertisementServiceImpl)adService;
        Activity curAct=LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
        if(curAct!=null && !curAct.isFinishing()){
            //如果有top公告,先删除
            adImpl.removeAnnouncement(curAct);

            // Runs after removeAnnouncement above, so the float banner does not stack with an
            // existing top announcement on this page.
            final String appId=adImpl.getAppId(curAct);
            final String viewId=curAct.getClass().getSimpleName();

            SpaceInfo spaceInfo=new SpaceInfo();
            spaceInfo.spaceCode=curAct.getClass().getSimpleName();
            spaceInfo.height=36;
            spaceInfo.location="FLOAT_TOP";
            spaceInfo.appId=appId;
            spaceInfo.androidViewId=viewId;
            spaceInfo.multiStyle="ANNOUNCEMENT";

            SpaceObjectInfo soi=new SpaceObjectInfo();
            soi.objectId=curAct.getClass().getSimpleName();
            soi.content=AD_TEXT;
            soi.priority=491;
            soi.behaviors=new ArrayList<SpaceObjectBehavior>();
            SpaceObjectBehavior sob=new SpaceObjectBehavior();
            sob.behavior="CLOSE_AFTER_SHUT";
            soi.behaviors.add(sob);

            spaceInfo.spaceObjectList=new ArrayList<SpaceObjectInfo>();
            spaceInfo.spaceObjectList.add(soi);

            // Same direct rendering as showNotifyAd, followed by a confirmation toast.
            adImpl.showSpaceInfoAd(curAct,spaceInfo,null);
            Toast.makeText(curAct,"已在当前页面插入float公告",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a full-screen BANNER space whose object is a web page, on the current top activity.
     */
    @Override
    public void showH5FullAd() {
        CdpAdvertisementService adService=LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(CdpAdvertisementService.class.getName());
        CdpAdvertisementServiceImpl adImpl=(CdpAdvertisementServiceImpl)adService;
        Activity curAct=LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
        if(curAct!=null && !curAct.isFinishing()){
            final String appId=adImpl.getAppId(curAct);
            final String viewId=curAct.getClass().getSimpleName();

            SpaceInfo spaceInfo=new SpaceInfo();
            spaceInfo.spaceCode=curAct.getClass().getSimpleName();
            // No height or behaviors are set for FULL spaces, unlike the announcement mocks.
            spaceInfo.location="FULL";
            spaceInfo.appId=appId;
            spaceInfo.androidViewId=viewId;
            spaceInfo.multiStyle="BANNER";

            SpaceObjectInfo soi=new SpaceObjectInfo();
            soi.objectId=curAct.getClass().getSimpleName();
            // contentType URL makes content a page address rather than text.
            soi.contentType="URL";
            soi.content="https://www.baidu.com/";
            soi.priority=490;

            spaceInfo.spaceObjectList=new ArrayList<SpaceObjectInfo>();
            spaceInfo.spaceObjectList.add(soi);

            // No toast follows, so success is visible only through the rendered ad.
            adImpl.showSpaceInfoAd(curAct,spaceInfo,null);
        }
    }

    /**
     * Shows a full-screen native picture-and-text BANNER on the current top activity.
     */
    @Override
    public void showNativeFullAd() {
        CdpAdvertisementService adService=LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(CdpAdvertisementService.class.getName());
        CdpAdvertisementServiceImpl adImpl=(CdpAdvertisementServiceImpl)adService;
        Activity curAct=LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity().get();
        if(curAct!=null && !curAct.isFinishing()){
            final String appId=adImpl.getAppId(curAct);
            final String viewId=curAct.getClass().getSimpleName();

            SpaceInfo spaceInfo=new SpaceInfo();
            spaceInfo.spaceCode=curAct.getClass().getSimpleName();
            spaceInfo.location="FULL";
            spaceInfo.appId=appId;
            spaceInfo.androidViewId=viewId;
            spaceInfo.multiStyle="BANNER";

            SpaceObjectInfo soi=new SpaceObjectInfo();
            soi.objectId=curAct.getClass().getSimpleName();
            // PIC_TEXT uses hrefUrl for the image, actionUrl as the tap target and content as the
            // label text.
            soi.contentType="PIC_TEXT";
            soi.bizExtInfo=new HashMap<>();
            // bizExtInfo is created here because it is set on a freshly built object; the single
            // LAYER_TYPE entry is "normal".
            soi.bizExtInfo.put("LAYER_TYPE","normal");
            soi.hrefUrl="https://zos.alipayobjects.com/cdp/HnCKJRnXyyEQJDE.jpg";
            soi.actionUrl="https://m.baidu.com/";
            soi.content="查看详情";
            soi.priority=490;

            spaceInfo.spaceObjectList=new ArrayList<SpaceObjectInfo>();
            spaceInfo.spaceObjectList.add(soi);

            // As with the H5 variant, rendering goes straight through showSpaceInfoAd with a null
            // callback and no toast.
            adImpl.showSpaceInfoAd(curAct,spaceInfo,null);
        }
    }
}
