// Stand-in for the host's CDP advertisement service: answers ad spaces by page or by space code
// and shows or removes announcements on an activity. See impl.AdvertisementServiceImpl.
package com.alipay.android.phone.businesscommon.advertisement;

import android.app.Activity;

import com.alipay.cdp.common.service.facade.space.domain.SpaceInfo;

import java.util.List;

public interface AdvertisementService {

    interface IAdGetSpaceInfoCallBack {
        void onSuccess(List<SpaceInfo> spaceInfos);

        void onFail(List<String> errorSpaceCodes);
    }

    interface IAdGetSingleSpaceInfoCallBack {
        void onSuccess(SpaceInfo spaceInfo);

        void onFail();
    }

    void getSpaceInfoByPage(String appId, String viewId, IAdGetSpaceInfoCallBack callBack);

    void getSpaceInfoByCode(String spaceCode, IAdGetSingleSpaceInfoCallBack callBack);

    void addAnnouncement(Activity activity, String text);

    void checkAndShowAd();

    void removeAdvertisement(String appId, Activity activity, String spaceCode);

    void removeAnnouncement(Activity activity);
}
