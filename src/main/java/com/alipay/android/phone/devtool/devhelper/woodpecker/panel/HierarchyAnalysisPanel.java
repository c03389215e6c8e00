/*
 * Shows a layout-analysis panel that walks an activity's view tree, counts its views and depth,
 * estimates measure passes and hands mergeable views to a HierarchyView. A run can start from the
 * profile button, from the panel's first layout after it opens, or from an activity-resume event.
 * performProfile lets only one run proceed at a time by setting isProfiling, and the flag is
 * cleared again when HierarchyView reports that its profile finished. Each run clears and refills
 * one reused ActivityViewStat, walks the tree 200 ms later on the UI handler and writes a text
 * summary.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.model.ActivityViewStat;
import com.alipay.android.phone.devtool.devhelper.woodpecker.model.ViewStatItem;
import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.ActivityKey;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.view.HierarchyView;
import com.mpaas.android.dev.helper.events.EventsManager;
import com.mpaas.android.dev.helper.events.EventsThreadMode;
import com.mpaas.android.dev.helper.events.IEventReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HierarchyAnalysisPanel extends PanelBase implements IEventReceiver {

    /**
     * Container that the HierarchyView is added to, filling it on both axes.
     */
    private ViewGroup       hvBox;

    private HierarchyView   hierarchyView;
    private TextView        infoTv;
    private TextView        profileView;
    private ProgressBar     progressBar;

    /**
     * Guard against overlapping runs: performProfile sets it and onProfileFinish resets it, so
     * requests made while a run is active are dropped, not queued.
     */
    private boolean         isProfiling;

    /**
     * Created on the first run and reused afterwards; between runs its lists are cleared rather
     * than replaced.
     */
    private ActivityViewStat activityViewStat;

    @Override
    protected void onCreate() {
        super.onCreate();
        // Resume events arrive on the UI thread, so onEvent can touch views directly; onClose
        // undoes this registration.
        EventsManager.getInstance().register(this, EventsThreadMode.ui, WoodpeckerConstants.EVENT_ACTIVITY_LIFECYCLE_RESUME);
        isProfiling = false;
    }

    @Override
    public void onClose() {
        EventsManager.getInstance().unRegister(this);
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(WoodpeckerUtil.getApplicationContext()).inflate(R.layout.panel_hierarchy_analysis, getRootView(),
                false);
    }

    @Override
    protected String getTitleString() {
        return "布局分析";
    }

    @Override
    protected void onViewCreated() {
        hvBox = (ViewGroup) findViewById(R.id.hv_box);

        infoTv = (TextView) findViewById(R.id.info_text);
        profileView = (TextView) findViewById(R.id.profile_btn);
        progressBar = (ProgressBar) findViewById(R.id.loading);

        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Profiles the current top activity; performProfile ignores a null result.
                performProfile(WoodpeckerUtil.getTopActivity());
            }
        });

        // The null check keeps a single HierarchyView if onViewCreated runs again, so the box
        // never gains a second copy.
        if (hierarchyView == null) {
            hierarchyView = new HierarchyView(getContext());
            hierarchyView.setCallback(new HierarchyView.Callback() {
                @Override
                public void onProfileStart() {
                }

                @Override
                public void onProfileFinish() {
                    // Clearing the flag here is what re-enables profiling; until this callback
                    // runs, every later request is ignored.
                    isProfiling = false;
                    renderViewOnProfileChange();
                }
            });

            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            hvBox.addView(hierarchyView, lp);
        }
    }

    @Override
    protected void onOpen() {
        super.onOpen();
        // Waits for the first global layout so the HierarchyView has been sized before attaching
        // and profiling; the listener then removes itself, so this runs once per onOpen.
        hierarchyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                hierarchyView.attach(getActivity());
                performProfile(WoodpeckerUtil.getTopActivity());

                hierarchyView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onEvent(String eventName, Object val) {
        if (TextUtils.equals(eventName, WoodpeckerConstants.EVENT_ACTIVITY_LIFECYCLE_RESUME)) {
            // The event value is cast to a WeakReference to the resumed activity; if that activity
            // has been collected, get() returns null and performProfile does nothing.
            Activity act = ((WeakReference<Activity>) val).get();
            performProfile(act);
        }
    }

    private void performProfile(Activity activity) {
        // A request with a null activity, or one made while a run is active, is dropped.
        if (!isProfiling && (activity != null)) {
            isProfiling = true;
            renderViewOnProfileChange();
            doStatActivity(activity);
        }
    }

    private void renderViewOnProfileChange() {
        if (isProfiling) {
            profileView.setText("分析中");
            progressBar.setVisibility(View.VISIBLE);
        } else {
            profileView.setText("性能分析");
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * statActivityView only posts the tree walk, so hierarchyView.profile() starts before the
     * stats are collected.
     */
    private void doStatActivity(final Activity act) {
        statActivityView(act);
        if (hierarchyView != null) {
            hierarchyView.profile();
        }
    }

    private void statActivityView(final Activity activity) {
        final ViewGroup vg = WoodpeckerUtil.getContentViewGroup(activity);

        if (activityViewStat == null) {
            activityViewStat = createStatRecord();
        } else {
            // Clearing both lists in place keeps results from the previous activity out of this
            // run.
            activityViewStat.viewStatItems.clear();
            activityViewStat.canMergeViews.clear();
        }

        performStatActivityView(activity, activityViewStat, vg);
    }

    private void performStatActivityView(final Activity activity, final ActivityViewStat viewStat, final ViewGroup vg) {
        // The walk runs 200 ms later on the UI handler, not right away, so it reads the view tree
        // as it stands at that moment.
        getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int measurePassCount = walkViewTree(viewStat, vg, 1);
                // performStat runs before layoutCount, maxDepth and averageDepth are read for the
                // summary below.
                viewStat.performStat();
                viewStat.measurePassCount = measurePassCount;

                String info = ActivityKey.fromActivity(activity).className + "\nview总数:" + viewStat.layoutCount + "\n最大深度:" + viewStat.maxDepth
                        + "\n平均深度: " + viewStat.averageDepth;
                output(info);
                if (hierarchyView != null) {
                    hierarchyView.setCanMergeViews(viewStat.canMergeViews);
                }

            }
        }, 200);

    }

    /**
     * A RelativeLayout counts as two measure passes and any other view as one; walkViewTree
     * multiplies the cost of everything beneath a view by this factor.
     */
    private int countMeasurePass(View view) {
        if (view instanceof RelativeLayout) {
            return 2;
        }
        return 1;
    }

    private void output(String text) {
        infoTv.setText(text);
    }

    /**
     * Records every view with its depth, starting at 1 for the root, and returns an estimated
     * measure-pass total: each child's total is multiplied by this view's factor, then the factor
     * itself is added. Example: a RelativeLayout with two plain children gives 1*2 + 1*2 + 2 = 6,
     * a LinearLayout holding it gives 6*1 + 1 = 7, and a leaf gives 1.
     */
    private int walkViewTree(ActivityViewStat record, View target, int curDepth) {
        ViewStatItem statItem = new ViewStatItem(target, curDepth);
        record.viewStatItems.add(statItem);

        int measurePass = countMeasurePass(target);

        int totalMeasurePass = 0;
        if (target instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) target;
            for (int i = 0; i < vg.getChildCount(); i++) {
                totalMeasurePass += walkViewTree(record, vg.getChildAt(i), curDepth + 1) * measurePass;
            }

            // Checked only after all children are walked, so their items are already in the record
            // when the merge group is looked up.
            if (record.canMerge(target)) {
                record.addMergeGroup(record.findMergeGroup(null, target));
            }
        }
        return totalMeasurePass + measurePass;
    }

    /**
     * Both lists are created here because statActivityView later clears them without a null check.
     */
    private ActivityViewStat createStatRecord() {
        ActivityViewStat record = new ActivityViewStat();
        record.viewStatItems = new ArrayList<>();
        record.canMergeViews = new ArrayList<>();
        return record;
    }

}
