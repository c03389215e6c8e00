/*
 * Checks the ad debugging panel against the host screen it works on. setUp opens the panel through
 * its tile and keeps the dialog's decor view, and every test clicks buttons in it. Each test then
 * reads the result from three places: the latest alert dialog, the latest toast, or the views
 * found in the host's decor. The ad cache is shared state, so seeded and mocked spaces are deleted
 * in tearDown.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.HostBoot;
import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.cdp.MpaasCdpWrapper;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.items.AdPanelItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.framework.HostActivity;
import com.mpaas.cdp.biz.db.AdDBCacheSingleton;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad debugging panel, opened from the 广告 tile over the host screen, acting on that screen
 * through the CDP ad service.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPanelTest {

    /**
     * The space code the first test seeds; tearDown deletes it, together with the localMockAd
     * space that the all-pages switch inserts.
     */
    private static final String SEEDED = "adPanelTestBanner";

    private HostActivity host;
    private View panel;

    @Before
    public void setUp() {
        host = HostBoot.hostScreen().get();
        AdPanelItem tile = new AdPanelItem();
        // The tile must report itself enabled and handle the click by returning true, which leaves
        // its panel showing as the latest dialog.
        assertTrue(tile.enabled(WoodpeckerUtil.getApplicationContext()));
        assertTrue(tile.onClick(WoodpeckerUtil.getApplicationContext()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        panel = dialog.getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        // runFor(100) lets the panels close before the seeded spaces are removed from the ad
        // cache.
        PanelManager.getInstance().closeAllPanels();
        HostBoot.runFor(100);
        AdDBCacheSingleton.getInstance().deleteSpaceInfo(SEEDED);
        AdDBCacheSingleton.getInstance().deleteSpaceInfo("localMockAd");
    }

    @Test
    public void showsTheSpacesOfTheCurrentPageAndOfATypedCode() {
        SpaceInfo space = new SpaceInfo();
        space.spaceCode = SEEDED;
        // The empty appId and the view id HostActivity make this space match the host screen; the
        // empty appId is why the title reads "appid:" with nothing after it.
        space.appId = "";
        space.androidViewId = "HostActivity";
        SpaceObjectInfo object = new SpaceObjectInfo();
        object.content = "seeded banner";
        space.spaceObjectList = Collections.singletonList(object);
        AdDBCacheSingleton.getInstance().insertSpaceInfoList(Collections.singletonList(space));

        panel.findViewById(R.id.showCurrentAd).performClick();
        AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("appid: viewid:HostActivity 发现展位1个", shadowOf(found).getTitle().toString());
        assertTrue(dialogText(found).contains("spaceCode=" + SEEDED));

        ((TextView) panel.findViewById(R.id.spaceCodeInput)).setText(SEEDED);
        panel.findViewById(R.id.showSpaceCodeAd).performClick();
        AlertDialog byCode = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(SEEDED, shadowOf(byCode).getTitle().toString());
        assertTrue(dialogText(byCode).contains("seeded banner"));

        // An empty code finds nothing: no dialog, no crash.
        ((TextView) panel.findViewById(R.id.spaceCodeInput)).setText("");
        panel.findViewById(R.id.showSpaceCodeAd).performClick();
        assertSame(byCode, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void mocksTopFloatNotifyAndFullScreenAdsOnTheCurrentPage() {
        // Each mock replaces the announcement before it, so exactly one view carrying the ad text
        // is left after each click.
        panel.findViewById(R.id.mockTopAd).performClick();
        assertEquals("已在当前页面插入top公告", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pageTexts(MpaasCdpWrapper.AD_TEXT).size());

        // The float ad takes the top announcement's place.
        panel.findViewById(R.id.mockFloatAd).performClick();
        assertEquals("已在当前页面插入float公告", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pageTexts(MpaasCdpWrapper.AD_TEXT).size());

        panel.findViewById(R.id.mockNotifyAd).performClick();
        assertEquals("已在当前页面插入半透明float公告", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pageTexts(MpaasCdpWrapper.AD_TEXT).size());

        // The H5 full-screen ad is a single WebView, as tall as its parent.
        panel.findViewById(R.id.mockH5FullAd).performClick();
        List<WebView> web = pageViews(WebView.class);
        assertEquals(1, web.size());
        assertEquals("https://www.baidu.com/", shadowOf(web.get(0)).getLastLoadedUrl());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.get(0).getLayoutParams().height);

        // The native full-screen ad removes the WebView and puts in one parent-tall view with the
        // details text.
        panel.findViewById(R.id.mockNativeFullAd).performClick();
        assertTrue(pageViews(WebView.class).isEmpty());
        List<TextView> full = pageTexts("查看详情");
        assertEquals(1, full.size());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.get(0).getLayoutParams().height);
    }

    @Test
    public void allTopAdsSwitchInsertsAndRemovesTheGlobalMockSpace() {
        // The text the all-pages mock shows: the ad text with a global prefix in front.
        String global = "[全局公告]" + MpaasCdpWrapper.AD_TEXT;
        Switch all = (Switch) panel.findViewById(R.id.mockAllTopAd);

        // setChecked fires the switch's listener, so the toast and the page change happen without
        // a click.
        all.setChecked(true);
        assertEquals("已在所有页面插入top公告", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pageTexts(global).size());
        panel.findViewById(R.id.showCurrentAd).performClick();
        AlertDialog on = ShadowAlertDialog.getLatestAlertDialog();
        // With the switch on, the current-page lookup finds exactly one space, the localMockAd
        // one; with it off, it finds none.
        assertEquals("appid: viewid:HostActivity 发现展位1个", shadowOf(on).getTitle().toString());
        assertTrue(dialogText(on).contains("spaceCode=localMockAd"));

        all.setChecked(false);
        assertEquals("已在所有页面删除top公告", ShadowToast.getTextOfLatestToast());
        assertTrue(pageTexts(global).isEmpty());
        panel.findViewById(R.id.showCurrentAd).performClick();
        assertEquals("appid: viewid:HostActivity 发现展位0个",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private static String dialogText(AlertDialog dialog) {
        TextView content = (TextView) dialog.findViewById(R.id.content);
        return content.getText().toString();
    }

    /**
     * The whole text must match, so a view whose text merely contains the ad text is not counted.
     */
    private List<TextView> pageTexts(String text) {
        List<TextView> out = new ArrayList<>();
        for (TextView tv : pageViews(TextView.class)) {
            if (text.contentEquals(tv.getText())) {
                out.add(tv);
            }
        }
        return out;
    }

    private <T extends View> List<T> pageViews(Class<T> type) {
        return HostBoot.findAll(host.getWindow().getDecorView(), type);
    }
}
