// Stand-in for the host's CDP advertisement service implementation. It answers from the spaces
// kept in db.AdDBCacheSingleton (no server): a space matches a page when its appId and
// androidViewId equal the page's or are "*". Showing an ad or announcement puts a plain text bar
// on the activity, tagged so that the remove calls find it again.
package com.alipay.android.phone.businesscommon.advertisement.impl;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alipay.android.phone.businesscommon.advertisement.AdvertisementService;
import com.alipay.android.phone.businesscommon.advertisement.db.AdDBCacheSingleton;
import com.alipay.cdp.common.service.facade.space.domain.SpaceInfo;
import com.alipay.cdp.common.service.facade.space.domain.SpaceObjectInfo;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.app.ActivityApplication;
import com.alipay.mobile.framework.app.ui.BaseActivity;
import com.alipay.mobile.framework.app.ui.BaseFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdvertisementServiceImpl implements AdvertisementService {

    static final String ANNOUNCEMENT_TAG = "advertisement:announcement";
    static final String SPACE_TAG_PREFIX = "advertisement:space:";

    public AdvertisementServiceImpl() {
    }

    /**
     * The id of the app the activity belongs to, or "" for an activity outside any app.
     */
    public String getAppId(Activity activity) {
        ActivityApplication app = null;
        if (activity instanceof BaseActivity) {
            app = ((BaseActivity) activity).getActivityApplication();
        } else if (activity instanceof BaseFragmentActivity) {
            app = ((BaseFragmentActivity) activity).getActivityApplication();
        }
        return app == null || app.getAppId() == null ? "" : app.getAppId();
    }

    @Override
    public void getSpaceInfoByPage(String appId, String viewId, IAdGetSpaceInfoCallBack callBack) {
        List<SpaceInfo> found = new ArrayList<SpaceInfo>();
        for (SpaceInfo spaceInfo : AdDBCacheSingleton.getInstance().getSpaceInfoList()) {
            if (matches(spaceInfo.appId, appId) && matches(spaceInfo.androidViewId, viewId)) {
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
        showBar(activity, ANNOUNCEMENT_TAG, text, ViewGroup.LayoutParams.WRAP_CONTENT);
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
        int height;
        if ("FULL".equals(spaceInfo.location)) {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (spaceInfo.height > 0) {
            height = (int) (spaceInfo.height * activity.getResources().getDisplayMetrics().density);
        } else {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        showBar(activity, SPACE_TAG_PREFIX + spaceInfo.spaceCode, shown.content, height);
    }

    private static boolean matches(String kept, String asked) {
        return "*".equals(kept) || TextUtils.equals(kept, asked);
    }

    private static ViewGroup rootOf(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            return (ViewGroup) content;
        }
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    private static void showBar(Activity activity, String tag, String text, int height) {
        if (activity == null) {
            return;
        }
        removeBar(activity, tag);
        TextView bar = new TextView(activity);
        bar.setTag(tag);
        bar.setText(text);
        bar.setTextColor(Color.BLACK);
        bar.setBackgroundColor(0xFFFFF0C0);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        rootOf(activity).addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
    }

    private static void removeBar(Activity activity, String tag) {
        if (activity == null) {
            return;
        }
        View bar = activity.getWindow().getDecorView().findViewWithTag(tag);
        if (bar != null && bar.getParent() instanceof ViewGroup) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
    }
}
