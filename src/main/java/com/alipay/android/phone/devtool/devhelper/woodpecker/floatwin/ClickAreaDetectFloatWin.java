/*
 * Floats a title bar over the current activity, overlays it with a view that marks small touch
 * targets, and shows how many targets it found. onCreate runs from the base constructor and builds
 * a debounced refresh that layout and scroll callbacks trigger. onAttach hooks those callbacks to
 * the activity's content view group and points the marker view at it, and onDetach unhooks them.
 * Each refresh redraws the markers and then updates the count badge, all through the main-thread
 * handler.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.floatwin;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.view.ShowSmallClickAreaView;

public class ClickAreaDetectFloatWin extends FloatWinBase {
    private ShowSmallClickAreaView clickAreaView;
    private ImageView closeView;
    private TextView titleTv;

    private TextView issueCountView;

    /**
     * Called from the FloatWinBase constructor, before this class's field initializers run, so the
     * fields assigned here carry no initializers; an initializer would overwrite the value set
     * here.
     */
    @Override
    protected void onCreate() {
        //检测结果显示逻辑
        Runnable postDetect = new Runnable() {
            @Override
            public void run() {
                // Cancels any refresh still queued and posts a new one, so a burst of layout and
                // scroll callbacks leaves at most one pending refresh.
                if (detectRunnable != null) {
                    getUiHandler().removeCallbacks(detectRunnable);
                }
                detectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (clickAreaView != null) {
                            clickAreaView.refresh();
                            updateIssueCount();
                        }
                    }
                };
                getUiHandler().post(detectRunnable);
            }
        };

        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                postDetect.run();
            }
        };
        globalScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                postDetect.run();
            }
        };
    }

    @Override
    protected View createContentView(ViewGroup root) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(WoodpeckerUtil.getApplicationContext())
            .inflate(R.layout.floatwin_clickarea_detech, root, false);
        clickAreaView = new ShowSmallClickAreaView(WoodpeckerUtil.getApplicationContext());
        ViewGroup.LayoutParams wlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        // Inserted at index 0 and sized to match the parent, so the marker layer covers the whole
        // panel beneath the title bar and badge inflated from the layout.
        v.addView(clickAreaView, 0, wlp);
        return v;
    }

    @Override
    protected void onContentViewCreated() {
        View titleBar = findViewById(R.id.title_bar);
        titleBar.setBackground(WoodpeckerUtil.getBundleDrawable(R.drawable.floatwin_title_bg));
        titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText("热区检测(<30dp)");
        closeView = (ImageView) findViewById(R.id.close);
        closeView.setImageDrawable(WoodpeckerUtil.getBundleDrawable(R.drawable.close_white_48));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        issueCountView = (TextView) findViewById(R.id.issue_count);
        issueCountView.setBackground(WoodpeckerUtil.getBundleDrawable(R.drawable.clickarea_circle_bg));
    }

    @Override
    protected String getHostTag() {
        return "wp_click_area_detect_float_win";
    }

    @Override
    protected void onAttach(Activity context) {
        if (clickAreaView != null) {
            //使用contentView所在的分层root
            ViewGroup vg = WoodpeckerUtil.getContentViewGroup(context);
            // Each listener is removed before it is added, so a repeated attach to the same group
            // never registers it twice.
            if (clickAreaView.getRootView() != vg) {
                vg.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                vg.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

                vg.getViewTreeObserver().removeOnScrollChangedListener(globalScrollListener);
                vg.getViewTreeObserver().addOnScrollChangedListener(globalScrollListener);

            }
            clickAreaView.updateRootView(vg);
        }
    }

    @Override
    protected void onDetach(Activity context) {
        if (clickAreaView != null) {
            ViewGroup vg = WoodpeckerUtil.getContentViewGroup(context);
            vg.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            vg.getViewTreeObserver().removeOnScrollChangedListener(globalScrollListener);

            // The root is cleared only for the activity the window is recorded on. For example, if
            // an older activity in the back stack is destroyed while the window sits on a newer
            // one, only the older activity's listeners are dropped and the marker view keeps the
            // newer root.
            if (getActivity() == context) {
                clickAreaView.updateRootView(null);
            }

        }
    }

    private Runnable detectRunnable;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private ViewTreeObserver.OnScrollChangedListener globalScrollListener;

    private void updateIssueCount() {
        int smallViewCount = clickAreaView.getSmallViewCount();
        if (issueCountView != null) {
            // A count of zero or less shows "0".
            if (smallViewCount > 0) {
                issueCountView.setText(String.valueOf(smallViewCount));
            } else {
                issueCountView.setText("0");
            }
        }
    }

}
