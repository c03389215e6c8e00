/*
 * Draggable launcher icon that opens the main panel. A TouchMoveDetector reads touches on the icon
 * and gets the host view for each event. A click sends a report and starts MainPanel, unless a
 * monkey run is detected, in which case a toast is shown instead. After every touch event the
 * host's margins are copied into lastX and lastY. createHostViewLayoutParams uses these for the
 * next host and falls back to a default near the right edge.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.misc.TouchMoveDetector;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.MainPanel;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.PanelManager;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.common.utils.DensityUtil;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.android.dev.helper.MdapReport;

/**
 * 小助手的Portal悬浮窗
 *
 */
public class PortalFloatWin extends FloatWinBase {
    public static final String HOST_TAG = "portal_float_win";
    //---layout初始位置坐标
    private final int INIT_X = 40;
    /**
     * With INIT_X above, these are default offsets in dp: INIT_X is measured in from the window's
     * right edge, INIT_Y down from the top.
     */
    private final int INIT_Y = 120;
    //----记录layout的位置坐标
    private int lastX;
    private int lastY;
    //--默认的XY坐标 初始
    private int defaultX = -1;
    private int defaultY = -1;

    @Override
    public void onCreate() {
        // -1 means the icon has not been moved yet, so the default position applies.
        lastX = -1;
        lastY = -1;
    }


    @Override
    protected View createContentView(ViewGroup parent) {
        return LayoutInflater.from(WoodpeckerUtil.getApplicationContext())
                .inflate(R.layout.floatwin_portal, null, false);
    }

    @Override
    protected void onContentViewCreated() {
        final ImageView icon = (ImageView) findViewById(R.id.icon);
        icon.setImageDrawable(WoodpeckerUtil.getBundleResources().getDrawable(R.drawable.mdh_dk_dev_helper_icon));

        final TouchMoveDetector touchMoveDetector = new TouchMoveDetector(new TouchMoveDetector.Callback() {
            @Override
            public void onPressDown(View v, MotionEvent event) {
            }

            @Override
            public void onClick(View v) {
                report();
                if (!WoodpeckerUtil.isRunMonkey()) {
                    PanelManager.getInstance().start(MainPanel.class);
                } else {
                    LauncherApplicationAgent.getInstance().getMicroApplicationContext().Toast("检查到Monkey在运行，不启动开发小助手！", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onMove(View v, MotionEvent event, int deltaX, int deltaY) {
            }

            @Override
            public void onLongClick(View v, MotionEvent event) {
            }
        });
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View hostView = (View) v.getParent();
                boolean handled = touchMoveDetector.onTouch(v, event, hostView);
                // The cast holds for the FrameLayout.LayoutParams built below. Reading the margins
                // after every event, not only on release, keeps the saved position current during
                // a drag.
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) hostView.getLayoutParams();
                lastX = mlp.leftMargin;
                lastY = mlp.topMargin;
                return handled;
            }
        });
    }

    private void report() {
        MdapReport.dev_helper_active();
    }

    @Override
    protected String getHostTag() {
        return HOST_TAG;
    }

    @Override
    protected FrameLayout.LayoutParams createHostViewLayoutParams(Activity context) {

        // Defaults are computed on the first call and reused afterwards. Example: a window width
        // of 1080 px at density 3 gives defaultX = 1080 - 120 = 960 and defaultY = 360.
        if (defaultX == -1 || defaultY == -1) {
            defaultX = WoodpeckerUtil.getWindowWidth() - DensityUtil.dip2px(context, INIT_X);
            defaultY = DensityUtil.dip2px(context, INIT_Y);
        }
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // NO_GRAVITY lets the margins act as plain left and top offsets inside the host's parent.
        flp.gravity = Gravity.NO_GRAVITY;
        flp.leftMargin = lastX < 0 ? defaultX : lastX;
        flp.topMargin = lastY < 0 ? defaultY : lastY;
        return flp;
    }
}
