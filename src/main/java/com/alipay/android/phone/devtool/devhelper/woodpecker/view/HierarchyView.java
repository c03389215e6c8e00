/*
 * Draws a view hierarchy as an indented tree on a canvas, one row per view, with collapse
 * triangles, layout-type badges, timing text and dashed frames around groups of mergeable views.
 * attach builds a tree of HierarchyTreeNode that mirrors the activity's content root, then starts
 * profiling. Profiling runs on a background thread, copies each view's measure, layout and draw
 * times onto the nodes in pre-order, and posts a redraw back to the UI thread. onDraw walks the
 * tree in pre-order, and each row advances drawTop and stores its bounds in the node's rect. Tap
 * hit-testing and merge frames read those stored rects, so they match whatever was drawn last.
 * Touch gestures pan and zoom the canvas, and a tap toggles the collapse state of the row under
 * it.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alipay.android.phone.devtool.devhelper.woodpecker.misc.IGestureScalable;
import com.alipay.android.phone.devtool.devhelper.woodpecker.misc.IGestureScrollable;
import com.alipay.android.phone.devtool.devhelper.woodpecker.misc.ScrollAndScaleDetector;
import com.alipay.android.phone.devtool.devhelper.woodpecker.misc.TextAlign;
import com.alipay.android.phone.devtool.devhelper.woodpecker.model.ViewProfileRecord;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.ThreadUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.ViewDebugUtil;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.common.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class HierarchyView extends View {

    /**
     * onProfileStart fires before the background work is scheduled; onProfileFinish fires on the
     * UI thread after the timings are stored on the nodes.
     */
    public static interface Callback {
        public void onProfileFinish();
        public void onProfileStart();
    }

    /**
     * One node per view. Its rect is filled in while drawing and holds the row's bounds in tree
     * coordinates, before pan and zoom are applied.
     */
    public static class HierarchyTreeNode {
        public View view;
        public List<HierarchyTreeNode> childNodes;

        public HierarchyTreeNode parentNode;
        /**
         * Empty until the first draw, and an empty Rect contains no point, so hit tests before any
         * draw find nothing.
         */
        private Rect rect = new Rect();

        /**
         * Returns null when there are no children; otherwise i must be a valid index.
         */
        public HierarchyTreeNode getChildAt(int i) {
            return hasChildNode() ? childNodes.get(i) : null;
        }

        /**
         * Number of leaf rows under this node, set by buildHierarchyTree; a plain view or an empty
         * ViewGroup counts as 1. Example: a group holding two plain views and a sub-group with
         * three plain views has breadth 2 + 3 = 5.
         */
        public int breadth;
        /**
         * Breadth after taking collapsing into account; -1 means not computed yet, and
         * getViewBreadth then fills it from breadth.
         */
        public int viewBreadth = -1;
        private int depth;

        public int getBreadth() {
            return breadth;
        }

        public int getViewBreadth() {
            if (viewBreadth < 0) {
                viewBreadth = breadth;
            }
            return viewBreadth;
        }

        public void setBreadth(int breadth) {
            this.breadth = breadth;
        }
        /**
         * Walks every ancestor up to the root. Each expanded ancestor gets the sum of its
         * children's viewBreadth, with a minimum of 1; collapsed ancestors keep their value, but
         * the walk still continues above them. Example: children with viewBreadth 1 and 2 give the
         * parent 3.
         */
        public void updateViewBreadthToRoot() {
            HierarchyTreeNode node = this.parentNode;
            while (node != null) {
                if (!node.isCollapse()) {
                    int total = 0;
                    for (int i=0;i<node.getChildCount();i++) {
                        total += node.getChildAt(i).getViewBreadth();
                    }
                    node.viewBreadth = Math.max(1, total);
                }
                node = node.parentNode;
            }
        }

        private boolean collapse;
        /**
         * A collapsed node counts as one row; expanding resets it to its full breadth. Ancestors
         * are recomputed only when the state actually changes.
         */
        public void setCollapse(boolean collapse) {
            boolean changed = false;
            if (this.collapse != collapse) {
                changed = true;
            }
            this.collapse = collapse;
            if (collapse) {
                this.viewBreadth = 1;
            } else {
                this.viewBreadth = breadth;
            }
            if (changed) {
                updateViewBreadthToRoot();
            }
        }
        public boolean isCollapse() {
            return collapse;
        }

        /**
         * A null child list counts as zero children, so leaves need no allocated list.
         */
        public int getChildCount() {
            return childNodes != null ? childNodes.size() : 0;
        }
        public boolean hasChildNode() {
            return childNodes != null && !childNodes.isEmpty();
        }

        public void setRect(int left, int top, int right, int bottom) {
            this.rect.left = left;
            this.rect.top = top;
            this.rect.right = right;
            this.rect.bottom = bottom;
        }

        /**
         * Timing strings copied from profile records. They are parsed with Float.parseFloat, so
         * they must be numeric or empty.
         */
        public String measure;
        public String layout;
        public String draw;
        /**
         * Sum of the three parsed timings; a value above 16 draws the row's label in the alarm
         * color.
         */
        public float totalTime;

        /**
         * True only when no ancestor is collapsed; the node's own collapse state is not checked,
         * so a collapsed node still shows.
         */
        public boolean isShow() {
            boolean show = true;
            HierarchyTreeNode node = parentNode;
            while (node != null) {
                if (node.isCollapse()) {
                    show = false;
                    break;
                }
                node = node.parentNode;
            }
            return show;
        }
    }

    private HierarchyTreeNode hierarchyTreeRoot;
    private View targetView;
    private Activity activity;
    private Paint paint;
    /**
     * Pan offset in screen pixels, applied before scaling. onScrollBy keeps both values at or
     * below 0.
     */
    private float originX;
    private float originY;
    /**
     * Zoom factor supplied by the gesture detector, which is limited to 0.05–10 in the
     * constructor.
     */
    private float scaleFactor;
    /**
     * Y position of the next row in tree coordinates; reset to 0 on each onDraw and advanced by
     * performDrawNode.
     */
    private int drawTop;
    private int alarmTextColor = 0xFFC0392B;
    private int warnTextColor  = 0xFFF39C12;
    private int normalTextColor = 0xFF2C3E50;
    private int hideTextColor = 0xFFA0A8A0;
    private int mergeBorderColor = 0xFFD35400;
    private int indicatorBorderColor = normalTextColor;
    private int indicatorFillColor = 0xFF2C3E50;
    private Callback callback;

    private float lengthThreshold = 4;

    /**
     * Most of these sizes are in dp until the constructor converts them to pixels. boxWidth and
     * boxHeight are replaced by the measured size in attach.
     */
    private float bigTextSize = 9;
    private float textSize = 5;
    private int sizeTextOffset = 1;
    private int arrowOffset = 3;
    private int sameWithParentOffset = 4;

    private int nodeWidth = 100;
    private int nodeHeight = 20;
    private int nodeVSpacing = 0;
    private int nodeHSpacing = 30;
    private int textSpacing = 2;
    private int boxWidth = 500;
    private int boxHeight = 500;
    private int tabOffset = 14;
    private int profileOffsetY = 25;
    private int triangleSize = 8;
    private int layoutTypeSize = 8;
    private int textOffset = 2;
    private int twoDp = 2;
    /**
     * Derived from nodeHeight after its dp conversion, so it is set in the constructor.
     */
    private int halfNodeHeight;
    private Rect rect = new Rect();
    /**
     * Scratch rect reused by both hit-test methods, to avoid allocating one on each touch.
     */
    private Rect hitRect;
    /**
     * Each inner list is a group of nodes from the current tree that gets one dashed frame. Groups
     * must be rebuilt whenever the tree is rebuilt.
     */
    private List<List<HierarchyTreeNode>> mergeNodesGroup;
    public HierarchyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public HierarchyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each dp field is overwritten with its pixel value, so these lines must run only once per
        // instance.
        sizeTextOffset = DensityUtil.dip2px(context, sizeTextOffset);
        arrowOffset = DensityUtil.dip2px(context, arrowOffset);
        lengthThreshold = DensityUtil.dip2px(context, lengthThreshold);
        sameWithParentOffset = DensityUtil.dip2px(context, sameWithParentOffset);
        tabOffset = DensityUtil.dip2px(context, tabOffset);
        nodeWidth = DensityUtil.dip2px(context, nodeWidth);
        nodeHeight = DensityUtil.dip2px(context, nodeHeight);
        // Must follow the nodeHeight conversion, or half the dp value would be used.
        halfNodeHeight = nodeHeight/2;
        textOffset = DensityUtil.dip2px(context, textOffset);
        triangleSize = DensityUtil.dip2px(context, triangleSize);
        layoutTypeSize = DensityUtil.dip2px(context, layoutTypeSize);
        nodeHSpacing = DensityUtil.dip2px(context, nodeHSpacing);
        nodeVSpacing = DensityUtil.dip2px(context, nodeVSpacing);
        twoDp = DensityUtil.dip2px(context, twoDp);
        bigTextSize = DensityUtil.dip2px(context, bigTextSize);
        textSize = DensityUtil.dip2px(context, textSize);
        // One Paint is shared by every draw step; each step sets the color, style, text size and
        // path effect it needs.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(1);
        profileOffsetY = DensityUtil.dip2px(context, profileOffsetY);
        textSpacing = DensityUtil.dip2px(context, textSpacing);
        rect = new Rect();
        hitRect = new Rect();
        scaleFactor = 1f;
        float minScaleFactor = 0.05f;
        float maxScaleFactor = 10f;
        // The detector turns raw touch events into the scroll, tap and scale callbacks below.
        ScrollAndScaleDetector detector = new ScrollAndScaleDetector(getContext());
        detector.setMaxScaleFactor(maxScaleFactor);
        detector.setMinScaleFactor(minScaleFactor);
        detector.addTarget(new IGestureScrollable(){

            @Override
            public void onTouchDown() {

            }

            @Override
            public void onClick(MotionEvent event) {
                // map the touch point back into unscrolled, unscaled tree coordinates
                float eventX = event.getX();
                float eventY = event.getY();
                eventX += originX * -1;
                eventY += originY * -1;
                // Example: with origin (-100, 0) and scale 2, a tap at (300, 50) becomes (400, 50)
                // and then (200, 25) in tree coordinates.
                eventX /= scaleFactor;
                eventY /= scaleFactor;
                // Returns the deepest visible row containing the point; toggling it makes the next
                // draw show or hide its children.
                HierarchyTreeNode hitNode = findHitNode(hierarchyTreeRoot, eventX, eventY);
                if (hitNode != null) {
                    hitNode.setCollapse(!hitNode.isCollapse());
                    invalidate();
                }
            }

            @Override
            public void onLongClick(MotionEvent event) {

            }

            @Override
            public void onScrollBy(float distanceX, float distanceY) {
                // Only the dominant axis moves on each event. Clamping at 0 stops panning past the
                // top-left edge, but there is no limit in the other direction.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    originX += distanceX;
                    if (originX > 0) {
                        originX = 0;
                    }
                } else {
                    originY += distanceY;
                    if (originY > 0) {
                        originY = 0;
                    }
                }
                invalidate();
            }

            @Override
            public void onScrollFinish() {

            }

            @Override
            public void onFlingStart(float velocityX, float velocityY) {

            }

            @Override
            public void onFlingFinish() {

            }
        }, new IGestureScalable() {
            @Override
            public void onScale(float focusX, float focusY, float sf) {
                // Replaces the scale with the detector's value; zoom is about the canvas origin,
                // and the focus point is not used.
                scaleFactor = sf;
                invalidate();
            }
        });
        // All touch handling is delegated to the detector's listener.
        setOnTouchListener(detector.getOnTouchListener());
    }

    public HierarchyView(Context context) {
        this(context, null);
    }

    /**
     * Depth-first and children first, so a child row wins over its parent. A collapsed node's
     * children are skipped because their rects still hold bounds from an earlier draw.
     */
    private HierarchyTreeNode findHitNode(HierarchyTreeNode node, float x, float y) {
        if (node == null) {
            return null;
        }
        int count = node.getChildCount();
        if (node.getChildCount() > 0) {
            if (!node.isCollapse()) {
                for (int i = 0; i < count; i++) {
                    HierarchyTreeNode n = findHitNode(node.getChildAt(i), x, y);
                    if (n != null) {
                        return n;
                    }
                }
            }
        }
        if (hitTestView(node, x, y)) {
            return node;
        }
        return null;
    }

    private boolean hitTestView(HierarchyTreeNode node, float x, float y) {
        hitRect.set(node.rect);
        // The float point is truncated to int before the containment test.
        return hitRect.contains((int) x, (int) y);
    }

    /**
     * Tests a band profileOffsetY high just above each row. Unlike findHitNode it descends into
     * collapsed nodes, and it expects a non-null node.
     */
    private HierarchyTreeNode findProfileHitNode(HierarchyTreeNode node, float x, float y) {
        int count = node.getChildCount();
        if (node.getChildCount() > 0) {
            for (int i = 0; i < count; i++) {
                HierarchyTreeNode n = findProfileHitNode(node.getChildAt(i), x, y);
                if (n != null) {
                    return n;
                }
            }
        }
        hitRect.left = node.rect.left;
        hitRect.right = node.rect.right;
        hitRect.top = node.rect.top - profileOffsetY;
        hitRect.bottom = node.rect.top;

        if (hitRect.contains((int)x, (int)y)) {
            return node;
        }
        return null;
    }

    /**
     * The tree is rebuilt only when the content root differs from the one already attached, so
     * attaching the same root again does nothing.
     */
    public void attach(Activity act) {
        if (act == null) {
            return;
        }
        this.activity = act;
        View vg = WoodpeckerUtil.getContentLayoutRoot(act);
        if (this.targetView != vg) {
            this.targetView = vg;
            // Uses this view's measured size; both are 0 if it has not been measured yet.
            boxWidth = this.getMeasuredWidth();
            boxHeight = this.getMeasuredHeight();
            if (hierarchyTreeRoot != null) {
                hierarchyTreeRoot = null;
            }

            // The whole tree is rebuilt from the current view hierarchy; nodes keep references to
            // the live views.
            this.hierarchyTreeRoot = buildHierarchyTree(null, vg);
            // Merge groups point at the old tree's nodes.
            if (mergeNodesGroup != null) {
                mergeNodesGroup.clear();
            }
            // A new tree starts unpanned; scaleFactor is left as it was.
            originY = 0;
            originX = 0;
            profile();
        }
    }

    /**
     * Recursive pre-order build. Depth is 1 at the root and parent + 1 below. Breadth is the sum
     * of the children's breadth, or 1 for a leaf or an empty ViewGroup. childNodes stays null
     * unless at least one child exists.
     */
    private HierarchyTreeNode buildHierarchyTree(HierarchyTreeNode parentNode, View v) {
        HierarchyTreeNode node = new HierarchyTreeNode();
        int breadth = 0;
        node.view = v;
        node.parentNode = parentNode;
        if (parentNode != null) {
            node.depth = parentNode.depth + 1;
        } else {
            node.depth = 1;
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            if (vg.getChildCount() > 0) {
                for (int i = 0; i < vg.getChildCount(); i++) {
                    HierarchyTreeNode n = buildHierarchyTree(node, vg.getChildAt(i));
                    if (node.childNodes == null) {
                        node.childNodes = new ArrayList<HierarchyTreeNode>();
                    }
                    node.childNodes.add(n);
                    breadth += n.breadth;
                }
            } else {
                breadth++;
            }
        } else {
            breadth++;
        }
        node.setBreadth(breadth);
        return node;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hierarchyTreeRoot != null) {
            // Only rect.left is passed on to drawing; the other bounds are set but not read by
            // drawHierarchyTree.
            rect.left = 0;
            rect.right = boxWidth;
            rect.top = 0;
            rect.bottom = boxHeight;
            // Rows restart at the top on each frame, and every visible node's rect is rewritten.
            drawTop = 0;
            // The save inside transformCanvas is paired with the restore below, so the pan and
            // zoom do not leak into later drawing.
            transformCanvas(canvas);
            drawHierarchyTree(canvas, hierarchyTreeRoot, rect.left);
            // Drawn after the tree so the frames use the rects just computed.
            if (mergeNodesGroup != null && !mergeNodesGroup.isEmpty()) {
                drawMergeFrame(canvas, mergeNodesGroup);
            }
            restoreCanvas(canvas);
        }
    }

    private void transformCanvas(Canvas canvas) {
        canvas.save();
        canvas.translate(originX, originY);
        canvas.scale(scaleFactor, scaleFactor);
    }

    private void restoreCanvas(Canvas canvas) {
        canvas.restore();
    }

    /**
     * Pre-order, matching the order of flatHierarchyTree; each level is indented by tabOffset. A
     * collapsed node draws its own row only, so its descendants keep stale rects.
     */
    private void drawHierarchyTree(Canvas canvas, HierarchyTreeNode node, int left) {
        if (!node.hasChildNode()) {
            performDrawNode(canvas, node, left);
        } else {
            performDrawNode(canvas, node, left);
            if (!node.isCollapse()) {
                int childLeft = left + tabOffset;
                for (int i = 0; i < node.getChildCount(); i++) {
                    drawHierarchyTree(canvas, node.getChildAt(i), childLeft);
                }
            }
        }
    }

    private void performDrawNode(Canvas canvas, HierarchyTreeNode node, int left) {
        int top = drawTop;
        View v = node.view;
        int color = indicatorFillColor;

        // A filled indicator marks a view that isShown reports visible; an outline marks one that
        // is not.
        if (v.isShown()) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        paint.setColor(color);

        int halfTs = triangleSize/2;
        int collapseTop = top + halfNodeHeight - halfTs;
        int textLeft = left;
        // Every ViewGroup gets a triangle, even one without children.
        if (node.view instanceof ViewGroup) {
            // collapse indicator: right-pointing triangle when collapsed, down-pointing when expanded
            if (node.isCollapse()) {
                canvas.drawLine(left, collapseTop, left + triangleSize, collapseTop + halfTs, paint);
                canvas.drawLine(left + triangleSize, collapseTop + halfTs, left, collapseTop + triangleSize, paint);
                canvas.drawLine(left, collapseTop + triangleSize, left, collapseTop, paint);
            } else {
                canvas.drawLine(left, collapseTop, left + triangleSize, collapseTop, paint);
                canvas.drawLine(left + triangleSize, collapseTop, left + halfTs, collapseTop + triangleSize, paint);
                canvas.drawLine(left + halfTs, collapseTop + triangleSize, left, collapseTop, paint);
            }
            textLeft = textLeft + triangleSize + textOffset;
            String layoutType = "";
            // ScrollView is a FrameLayout subclass in the Android SDK, so it must be tested before
            // FrameLayout to get its own badge.
            if (node.view instanceof LinearLayout) {
                layoutType = "L";
            } else if (node.view instanceof RelativeLayout) {
                layoutType = "R";
            } else if (node.view instanceof ScrollView) {
                layoutType = "S";
            } else if (node.view instanceof AbsListView) {
                layoutType = "List";
            } else if (node.view instanceof FrameLayout) {
                layoutType = "F";
            }
            if (!TextUtils.isEmpty(layoutType)) {
                // Measured with whatever text size the paint holds at this point, which is
                // bigTextSize after the first row has been drawn.
                float layoutTypeWidth = paint.measureText(layoutType, 0, layoutType.length());
                int layoutLeft = textLeft;
                // The badge is at least layoutTypeSize wide, so one-letter badges come out square.
                int layoutRight = layoutLeft + (int)Math.max(layoutTypeSize, layoutTypeWidth);
                int layoutTop = top + (nodeHeight - layoutTypeSize)/2;
                int layoutBottom = layoutTop + layoutTypeSize;

                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(indicatorBorderColor);
                canvas.drawRect(layoutLeft, layoutTop, layoutRight, layoutBottom, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(normalTextColor);
                WoodpeckerUtil.drawTextVAligned(canvas, layoutType, layoutLeft + (layoutRight - layoutLeft)/2, layoutTop + (layoutBottom - layoutTop)/2, paint, TextAlign.H_CENTER | TextAlign.V_CENTER);
                textLeft = layoutRight + textOffset;
            }
        }
        String s = WoodpeckerUtil.getViewIdOrName(v);
        if (!TextUtils.isEmpty(node.measure)) {
            // Timings are appended only after profiling has filled in measure.
            s = s + "(measure:" + node.measure + ", layout:" + node.layout + ", draw:" + node.draw + ")";
        }
        // Float.parseFloat throws if the timing string is not numeric.
        float measureTime = TextUtils.isEmpty(node.measure) ? 0 : Float.parseFloat(node.measure);
        // First match wins: total time over 16, then a RelativeLayout whose measure time is over
        // 5, then visibility. Example: a RelativeLayout with measure 6 and total 20 gets the alarm
        // color, not the warn color.
        if (node.totalTime > 16) {
            paint.setColor(alarmTextColor);
        } else if (measureTime > 5 && (node.view instanceof RelativeLayout)) {
            paint.setColor(warnTextColor);
        } else if (v.isShown()) {
            paint.setColor(normalTextColor);
        } else if (v.getVisibility() == View.GONE) {
            paint.setColor(hideTextColor);
        } else if (!v.isShown()) {
            paint.setColor(hideTextColor);
        }
        paint.setTextSize(bigTextSize);
        paint.setStyle(Paint.Style.FILL);
        // The label is prefixed with the node's depth, such as 3.
        s = node.depth + "." + s;
        // Adds 4 px of padding; the row is at least nodeWidth wide from textLeft.
        float sLen = paint.measureText(s, 0, s.length()) + 4;
        int rRight = textLeft + (int)Math.max(nodeWidth, sLen);
        int rBottom = top + nodeHeight;
        WoodpeckerUtil.drawTextVAligned(canvas, s, textLeft, top + halfNodeHeight, paint, TextAlign.H_LEFT | TextAlign.V_CENTER);
        // The stored rect spans from the indicator's left edge to the text's right edge. It is
        // what tap hit-testing and merge frames use.
        node.setRect(left, top, rRight, rBottom);

        // nodeVSpacing / 2 is integer division, so odd spacing loses half a pixel per row.
        drawTop += nodeHeight + nodeVSpacing / 2;
    }

    /**
     * Groups with fewer than two nodes get no frame. The frame bounds the union of the nodes that
     * isShow reports visible. If none are visible, left stays MAX_VALUE and the group is skipped.
     */
    private void drawMergeFrame(Canvas canvas, List<List<HierarchyTreeNode>> nodeGroup) {
        paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 5));
        for (List<HierarchyTreeNode> mergeNodes : nodeGroup) {
            if (mergeNodes.size() < 2) {
                continue;
            }
            int left = Integer.MAX_VALUE;
            int right = Integer.MIN_VALUE;
            int top = Integer.MAX_VALUE;
            int bottom = Integer.MIN_VALUE;
            for (HierarchyTreeNode n : mergeNodes) {
                if (n.isShow()) {
                    left = Math.min(n.rect.left, left);
                    right = Math.max(n.rect.right, right);
                    top = Math.min(n.rect.top, top);
                    bottom = Math.max(n.rect.bottom, bottom);
                }
            }
            if (left != Integer.MAX_VALUE) {
                paint.setColor(mergeBorderColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setTextSize((int)(bigTextSize * 0.8));
                String s = "可合并";
                float len = paint.measureText(s, 0, s.length());
                // The label sits left of the frame, with a gap of twice twoDp, and is clamped so
                // it never starts below x = 0.
                float realLeft = Math.max(0, left - len - (twoDp << 1));
                canvas.drawRect(left - twoDp, top, right, bottom, paint);
                paint.setStyle(Paint.Style.FILL);
                WoodpeckerUtil.drawTextVAligned(canvas, s, realLeft, bottom - twoDp, paint, TextAlign.H_LEFT | TextAlign.V_BOTTOM);
            }
        }
        // Cleared so later drawing goes back to solid lines.
        paint.setPathEffect(null);
    }

    /**
     * Writes the node's timings in white, centered in a 20 px band below its row.
     */
    private void performDrawProfileFromNode(Canvas canvas, HierarchyTreeNode node) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        rect.left = node.rect.left;
        rect.right = node.rect.right;
        rect.top = node.rect.bottom;
        rect.bottom = node.rect.bottom + 20;
        String s = "M:" + node.measure + ",L:" + node.layout + ",D:" + node.draw;
        WoodpeckerUtil.drawTextVAligned(canvas, s, rect.centerX(), rect.centerY(), paint, TextAlign.H_CENTER | TextAlign.V_CENTER);
    }

    /**
     * Profiles from the root. It is called by attach after the tree is rebuilt, and needs a root
     * to exist.
     */
    public void profile() {
        performProfile(hierarchyTreeRoot);
    }

    private void performProfile(final HierarchyTreeNode node) {
        if (callback != null) {
            callback.onProfileStart();
        }
        // Redraws right away so any callback-driven UI change appears before profiling begins.
        invalidate();
        ThreadUtil.runInBgThread(new Runnable() {

            @Override
            public void run() {
                // Runs off the UI thread; the records are expected in the same pre-order as the
                // tree.
                List<ViewProfileRecord> records = ViewDebugUtil.profile(node.view, activity);
                List<HierarchyTreeNode> nodes = new ArrayList<HierarchyTreeNode>();
                // The same pre-order walk as buildHierarchyTree, so index i refers to the same
                // view in both lists.
                flatHierarchyTree(nodes, node);
                // records are matched to nodes by pre-order position
                if (records != null && !records.isEmpty()) {
                    // Stops at the shorter list; nodes without a matching record keep their
                    // previous timings.
                    for (int i=0;i<nodes.size() && records.size() > i;i++) {
                        HierarchyTreeNode n = nodes.get(i);
                        n.measure = records.get(i).measureTime;
                        n.layout = records.get(i).layoutTime;
                        n.draw = records.get(i).drawTime;
                        n.totalTime = getFloatValue(n.measure) + getFloatValue(n.layout) + getFloatValue(n.draw);
                    }
                }
                // Back on the UI thread, so the callback and the redraw happen where views may be
                // touched.
                post(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onProfileFinish();
                        }
                        invalidate();
                    }
                });
            }
        });
    }

    /**
     * Empty or null gives 0; non-numeric text throws NumberFormatException.
     */
    private float getFloatValue(String s) {
        return TextUtils.isEmpty(s) ? 0 : Float.parseFloat(s);
    }
    /**
     * Appends the node and then each subtree in child order.
     */
    private void flatHierarchyTree(List<HierarchyTreeNode> nodes, HierarchyTreeNode node) {
        nodes.add(node);
        if (node.getChildCount() > 0) {
            for (int i=0;i<node.getChildCount();i++) {
                flatHierarchyTree(nodes, node.getChildAt(i));
            }
        }
    }

    /**
     * Replaces all existing groups. Views not found in the current tree are dropped, and groups
     * left empty are not added. A group with one node is kept but not framed.
     */
    public void setCanMergeViews(List<List<View>> list) {
        if (mergeNodesGroup == null) {
            mergeNodesGroup = new ArrayList<List<HierarchyTreeNode>>();
        }
        mergeNodesGroup.clear();
        for (List<View> views : list) {
            List<HierarchyTreeNode> nodes = new ArrayList<HierarchyTreeNode>();
            for (View v : views) {
                HierarchyTreeNode node = findNodeByView(hierarchyTreeRoot, v);
                if (node != null) {
                    nodes.add(node);
                }
            }
            if (!nodes.isEmpty()) {
                mergeNodesGroup.add(nodes);
            }
        }
        invalidate();
    }

    /**
     * Compares views by identity and searches depth-first, returning the first match or null.
     */
    private HierarchyTreeNode findNodeByView(HierarchyTreeNode node, View v) {
        if (node.view != v) {
            for (int i = 0; i < node.getChildCount(); i++) {
                HierarchyTreeNode n = findNodeByView(node.getChildAt(i), v);
                if (n != null) {
                    node = n;
                    return node;
                }
            }
            node = null;
        }
        return node;
    }

    /**
     * The callback is read on each profile start and finish, so it can be set or replaced at any
     * time.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
