/*
 * Collects statistics over one activity's view tree and finds chains of single-child containers
 * that could be flattened. performStat derives counts and depth figures from viewStatItems, which
 * the caller must fill first. findMergeGroup walks down chains of one-child ViewGroups and uses
 * mergeGroupHasView to skip views already stored in canMergeViews. addMergeGroup stores each
 * non-empty result. canMergeViews is not created in this class, so it must be assigned a list
 * before addMergeGroup runs.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class ActivityViewStat {

    /**
     * Each inner list is one chain, in the parent-to-child order in which findMergeGroup appends
     * views.
     */
    public List<List<View>> canMergeViews;
    public int                   layoutCount;
    public int                   measurePassCount;
    public int                   maxDepth;
    /**
     * Mean of all item depths; for example, depths 1, 2 and 3 give 2.0.
     */
    public float                 averageDepth;

    public int                   relativeLayoutCount;
    public List<ViewStatItem>    viewStatItems;


    /**
     * Resets every total before the single pass, so repeated calls give the same figures rather
     * than accumulating.
     */
    public void performStat() {

        layoutCount = 0;
        relativeLayoutCount = 0;
        measurePassCount = 0;
        maxDepth = 0;
        averageDepth = 0;

        if (viewStatItems != null) {
            int sumDepth = 0;
            for (ViewStatItem item : viewStatItems) {
                sumDepth += item.depth;

                if (item.isContainer) {
                    layoutCount++;
                }
                maxDepth = Math.max(maxDepth, item.depth);

                if (item.isRelativeLayout) {
                    relativeLayoutCount++;
                }
            }

            // Skipping the division keeps averageDepth at 0 for an empty list, where 0 / 0 in
            // float would give NaN; all-zero depths also leave it at 0.
            if (sumDepth > 0) {
                averageDepth = sumDepth * 1.0f / viewStatItems.size();
            }
        }
    }

    public void addMergeGroup(List<View> group) {
        if (group == null || group.isEmpty()) {
            return;
        }

        canMergeViews.add(group);
    }

    /**
     * Recursive: when v is a container whose only child is also a container, both are appended and
     * the walk resumes at that child's first child, two levels down. The group list is created
     * only on the first match, so a view that does not qualify at the top returns the incoming
     * group, possibly null. For a chain A to B to C to D, the group becomes A, B, C, D.
     */
    public List<View> findMergeGroup(List<View> group, View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;

            //经验公式: 中间节点(&有且只有一个子节点) ==> 可以提到父节点
            if (vg.getChildCount() == 1 && vg.getChildAt(0) instanceof ViewGroup) {
                // A pair is skipped if either view already sits in a stored chain, so this path
                // does not add a view to a second chain.
                if (!mergeGroupHasView(vg) && !mergeGroupHasView(vg.getChildAt(0))) {
                    if (group == null) {
                        group = new ArrayList<View>();
                    }

                    group.add(vg);
                    group.add(vg.getChildAt(0));

                    return findMergeGroup(group, ((ViewGroup) vg.getChildAt(0)).getChildAt(0));
                }
            }
        }

        return group;
    }

    /**
     * Compares by identity, not equals, and scans every stored chain linearly.
     */
    public boolean mergeGroupHasView(View target) {
        if (canMergeViews == null || canMergeViews.isEmpty()) {
            return false;
        }

        for (List<View> views : canMergeViews) {
            for (View v : views) {
                if (v == target) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Unlike findMergeGroup, this rejects ScrollView. A group with no children gets null from
     * getChildAt(0), so childIsGroup is false.
     */
    public boolean canMerge(View v) {
        if (v instanceof ViewGroup) {
            boolean hasOneChild = ((ViewGroup) v).getChildCount() == 1;

            boolean childIsGroup = ((ViewGroup) v).getChildAt(0) instanceof ViewGroup;
            boolean notScrollView = !(v instanceof ScrollView);

            return hasOneChild && childIsGroup && notScrollView;
        }

        return false;
    }

}
