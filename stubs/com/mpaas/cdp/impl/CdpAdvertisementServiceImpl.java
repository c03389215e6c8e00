// Stand-in for the com.mpaas.cdp advertisement service implementation. It answers from the spaces
// kept in biz.db.AdDBCacheSingleton (no server): a space matches a page when its appId and
// androidViewId equal the page's or are "*". Showing an ad or announcement puts a plain text bar
// on the activity (or in the given container), tagged so that the remove calls find it again; an
// object of contentType "URL" is shown as a web view loading its content instead.
package com.mpaas.cdp.impl;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.mobile.framework.app.ActivityApplication;
import com.alipay.mobile.framework.app.ui.BaseActivity;
import com.alipay.mobile.framework.app.ui.BaseFragmentActivity;
import com.mpaas.cdp.CdpAdvertisementService;
import com.mpaas.cdp.biz.db.AdDBCacheSingleton;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;

import java.util.ArrayList;
import java.util.List;

public class CdpAdvertisementServiceImpl implements CdpAdvertisementService {

    static final String ANNOUNCEMENT_TAG = "cdp:announcement";
    static final String SPACE_TAG_PREFIX = "cdp:space:";

    public CdpAdvertisementServiceImpl() {
    }

    public String getAppId(Activity activity) {
        return appIdOf(activity);
    }

    /**
     * The id of the app the activity belongs to, or "" for an activity outside any app. This and
     * the other public static helpers serve the host's advertisement service stand-in too.
     */
    public static String appIdOf(Activity activity) {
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

    public void addAnnouncement(Activity activity, String text) {
        showBar(activity, null, ANNOUNCEMENT_TAG, text, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void removeAnnouncement(Activity activity) {
        removeBar(activity, ANNOUNCEMENT_TAG);
    }

    /**
     * Shows, on the activity, every kept space that matches it.
     */
    public void checkAndShowAd(final Activity activity) {
        if (activity == null) {
            return;
        }
        getSpaceInfoByPage(getAppId(activity), activity.getClass().getSimpleName(), new IAdGetSpaceInfoCallBack() {
            @Override
            public void onSuccess(List<SpaceInfo> spaceInfos) {
                for (SpaceInfo spaceInfo : spaceInfos) {
                    showSpaceInfoAd(activity, spaceInfo, null);
                }
            }

            @Override
            public void onFail(List<String> errorSpaceCodes) {
            }
        });
    }

    public void removeAdvertisement(Activity activity, String spaceCode) {
        removeBar(activity, SPACE_TAG_PREFIX + spaceCode);
    }

    /**
     * Shows the space's object of highest priority as a text bar in container (the activity's
     * content when null): full height for location "FULL", otherwise the space's height in dp (or
     * the text's height when it has none).
     */
    public void showSpaceInfoAd(Activity activity, SpaceInfo spaceInfo, ViewGroup container) {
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
        int height = barHeight(activity, spaceInfo.location, spaceInfo.height);
        if ("URL".equals(shown.contentType)) {
            WebView web = new WebView(activity);
            web.loadUrl(shown.content);
            addTagged(activity, container, SPACE_TAG_PREFIX + spaceInfo.spaceCode, web, height);
        } else {
            showBar(activity, container, SPACE_TAG_PREFIX + spaceInfo.spaceCode, shown.content, height);
        }
    }

    /** Full height for location "FULL", otherwise heightDp (or the content's height when 0). */
    public static int barHeight(Activity activity, String location, int heightDp) {
        if ("FULL".equals(location)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (heightDp > 0) {
            return (int) (heightDp * activity.getResources().getDisplayMetrics().density);
        }
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public static boolean matches(String kept, String asked) {
        return "*".equals(kept) || TextUtils.equals(kept, asked);
    }

    public static void showBar(Activity activity, ViewGroup container, String tag, String text, int height) {
        if (activity == null) {
            return;
        }
        TextView bar = new TextView(activity);
        bar.setText(text);
        bar.setTextColor(Color.BLACK);
        bar.setBackgroundColor(0xFFFFF0C0);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        addTagged(activity, container, tag, bar, height);
    }

    private static void addTagged(Activity activity, ViewGroup container, String tag, View view, int height) {
        removeBar(activity, tag);
        ViewGroup root = container;
        if (root == null) {
            View content = activity.findViewById(android.R.id.content);
            root = content instanceof ViewGroup ? (ViewGroup) content : (ViewGroup) activity.getWindow().getDecorView();
        }
        view.setTag(tag);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
    }

    public static void removeBar(Activity activity, String tag) {
        if (activity == null) {
            return;
        }
        View bar = activity.getWindow().getDecorView().findViewWithTag(tag);
        if (bar != null && bar.getParent() instanceof ViewGroup) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
    }
}
