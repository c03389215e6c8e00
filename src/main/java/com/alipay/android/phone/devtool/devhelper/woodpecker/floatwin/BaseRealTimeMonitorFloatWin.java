/*
 * Hosts a real-time monitor chart in a floating panel laid over the current activity.
 * createContentView inflates the panel layout and adds a new chart to it, and onContentViewCreated
 * wires the close icon to the subclass hook onCloseClicked. The host layout places the panel as a
 * horizontal band below the top of the screen. The chart is resumed whenever the panel is
 * re-parented into an activity and paused when the window is destroyed. Subclasses supply the host
 * tag and feed the chart.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.view.RealTimeMonitorChart;
import com.alipay.mobile.common.utils.DensityUtil;

public abstract class BaseRealTimeMonitorFloatWin extends FloatWinBase {
    private static final int DEFAULT_TOP_MARGIN = 80; // in dp

    private ImageView mClose;
    protected RealTimeMonitorChart mMonitorChart;

    @Override
    protected View createContentView(ViewGroup root) {
        FrameLayout rootView = (FrameLayout) LayoutInflater.from(
            WoodpeckerUtil.getApplicationContext()).inflate( R.layout.floatwin_real_time_monitor, root, false);

        mMonitorChart = new RealTimeMonitorChart(WoodpeckerUtil.getApplicationContext()
        );
        // Appended after the inflated children, so the chart is drawn above them.
        rootView.addView(mMonitorChart);

        return rootView;
    }

    @Override
    protected void onContentViewCreated() {
        mClose = (ImageView) findViewById(R.id.close);
        mClose.setImageDrawable(WoodpeckerUtil.getBundleDrawable(R.drawable.mdh_close));
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseClicked();
            }
        });
    }

    @Override
    protected FrameLayout.LayoutParams createHostViewLayoutParams(Activity context) {
        DisplayMetrics dm = WoodpeckerUtil.getApplicationContext().getResources().getDisplayMetrics();
        // The band spans the full width and is half the screen width tall; e.g. a 1080 px wide
        // display gives a 540 px high panel.
        int height = dm.widthPixels / 2;

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        flp.gravity = Gravity.CENTER_HORIZONTAL;
        flp.topMargin = DensityUtil.dip2px(context, DEFAULT_TOP_MARGIN);

        return flp;
    }

    @Override
    protected void onAttach(Activity context) {
        super.onAttach(context);
        // onAttach runs only when the content view moves into a different host, so the chart
        // restarts once per re-parenting, not on every activity resume.
        mMonitorChart.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMonitorChart.pause();
    }

    protected abstract void onCloseClicked();
}
