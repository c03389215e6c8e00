// Stand-in for the com.mpaas.cdp advertisement service: answers ad spaces by space code or by page.
// See impl.CdpAdvertisementServiceImpl.
package com.mpaas.cdp;

import com.mpaas.cdp.structure.SpaceInfo;

import java.util.List;

public interface CdpAdvertisementService {

    interface IAdGetSpaceInfoCallBack {
        void onSuccess(List<SpaceInfo> spaceInfos);

        void onFail(List<String> errorSpaceCodes);
    }

    interface IAdGetSingleSpaceInfoCallBack {
        void onSuccess(SpaceInfo spaceInfo);

        void onFail();
    }

    void getSpaceInfoByCode(String spaceCode, IAdGetSingleSpaceInfoCallBack callBack);

    void getSpaceInfoByPage(String appId, String viewId, IAdGetSpaceInfoCallBack callBack);
}
