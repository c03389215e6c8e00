// Stand-in for the host's CDP advertisement service implementation. It answers from the spaces
// kept in db.AdDBCacheSingleton (no server): a space matches a page when its appId and
// androidViewId equal the page's or are "*". Showing an ad or announcement puts a plain text bar
// on the activity, tagged so that the remove calls find it again; the page and bar helpers are
// those of the com.mpaas.cdp stand-in.
package com.alipay.android.phone.businesscommon.advertisement.impl;

import android.app.Activity;
import android.view.ViewGroup;

import com.alipay.android.phone.businesscommon.advertisement.AdvertisementService;
import com.alipay.android.phone.businesscommon.advertisement.db.AdDBCacheSingleton;
import com.alipay.cdp.common.service.facade.space.domain.SpaceInfo;
import com.alipay.cdp.common.service.facade.space.domain.SpaceObjectInfo;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.cdp.impl.CdpAdvertisementServiceImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import static com.mpaas.cdp.impl.CdpAdvertisementServiceImpl.barHeight;
import static com.mpaas.cdp.impl.CdpAdvertisementServiceImpl.removeBar;
import static com.mpaas.cdp.impl.CdpAdvertisementServiceImpl.showBar;

public class AdvertisementServiceImpl implements AdvertisementService {

    static final String ANNOUNCEMENT_TAG = "advertisement:announcement";
    static final String SPACE_TAG_PREFIX = "advertisement:space:";

    public AdvertisementServiceImpl() {
    }

    public String getAppId(Activity activity) {
        return CdpAdvertisementServiceImpl.appIdOf(activity);
    }

    @Override
    public void getSpaceInfoByPage(String appId, String viewId, IAdGetSpaceInfoCallBack callBack) {
        List<SpaceInfo> found = new ArrayList<SpaceInfo>();
        for (SpaceInfo spaceInfo : AdDBCacheSingleton.getInstance().getSpaceInfoList()) {
            if (CdpAdvertisementServiceImpl.matches(spaceInfo.appId, appId) && CdpAdvertisementServiceImpl.matches(spaceInfo.androidViewId, viewId)) {
                found.add(spaceInfo);
            }
        }
        if (callBack != null) {
            callBack.onSuccess(found);
        }
    }

    @Override
    public void getSpaceInfoByCode(String spaceCode, IAdGetSingleSpaceInfoCallBack callBack) {
        SpaceInfo spaceInfo = AdDBCacheSingleton.getInstance().getSpaceInfo(spaceCode);
        if (callBack == null) {
            return;
        }
        if (spaceInfo == null) {
            callBack.onFail();
        } else {
            callBack.onSuccess(spaceInfo);
        }
    }

    @Override
    public void addAnnouncement(Activity activity, String text) {
        showBar(activity, null, ANNOUNCEMENT_TAG, text, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void removeAnnouncement(Activity activity) {
        removeBar(activity, ANNOUNCEMENT_TAG);
    }

    /**
     * Shows, on the top activity, every kept space that matches it.
     */
    @Override
    public void checkAndShowAd() {
        WeakReference<Activity> ref = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getTopActivity();
        final Activity activity = ref == null ? null : ref.get();
        if (activity == null) {
            return;
        }
        getSpaceInfoByPage(getAppId(activity), activity.getClass().getSimpleName(), new IAdGetSpaceInfoCallBack() {
            @Override
            public void onSuccess(List<SpaceInfo> spaceInfos) {
                for (SpaceInfo spaceInfo : spaceInfos) {
                    showSpaceInfoAd(activity, spaceInfo);
                }
            }

            @Override
            public void onFail(List<String> errorSpaceCodes) {
            }
        });
    }

    @Override
    public void removeAdvertisement(String appId, Activity activity, String spaceCode) {
        removeBar(activity, SPACE_TAG_PREFIX + spaceCode);
    }

    /**
     * Shows the space's object of highest priority as a text bar: full height for location
     * "FULL", otherwise the space's height in dp (or the text's height when it has none).
     */
    public void showSpaceInfoAd(Activity activity, SpaceInfo spaceInfo) {
        if (activity == null || spaceInfo == null || spaceInfo.spaceObjectList == null) {
            return;
        }
        SpaceObjectInfo shown = null;
        for (SpaceObjectInfo objectInfo : spaceInfo.spaceObjectList) {
            if (objectInfo != null && (shown == null || objectInfo.priority > shown.priority)) {
                shown = objectInfo;
            }
        }
        if (shown == null) {
            return;
        }
        showBar(activity, null, SPACE_TAG_PREFIX + spaceInfo.spaceCode, shown.content,
                barHeight(activity, spaceInfo.location, spaceInfo.height));
    }
}
