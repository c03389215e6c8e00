/*
 * Draws a debugging overlay for a target view and all of its descendants: each shown view gets a
 * stroked outline of its measured bounds at its window position and a width,height label in dp,
 * and its positive margins and paddings are filled with translucent bands, each labelled with its
 * size and marked with arrows. drawWireFrame walks the tree depth-first and draws children before
 * their parent, so a parent's marks paint over its children's. Every step works on the same Paint,
 * Rect and location buffer, so each drawing method sets the style and color it needs before it
 * draws. Nothing appears until updateTargetView supplies a view.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.android.phone.devtool.devhelper.woodpecker.misc.TextAlign;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerUtil;
import com.alipay.mobile.common.utils.DensityUtil;

public class LayoutMarkView extends View {
    /**
     * Direction codes shared by the band, text and arrow helpers; LEFT and TOP mark the start side
     * of a band, RIGHT and BOTTOM the end side.
     */
    private final int DIRECTION_LEFT   = 1;
    private final int DIRECTION_TOP    = 2;
    private final int DIRECTION_RIGHT  = 3;
    private final int DIRECTION_BOTTOM = 4;
    /**
     * Arrow head length, used as raw pixels; unlike the fields below it is never passed through
     * dip2px.
     */
    private final float ARROW_LEN = 6;
    /**
     * Shortest band, along its arrow's axis, that still gets an arrow line; the constructor
     * overwrites it with the dip2px result.
     */
    private float       lengthThreshold = 4.0f;
    /**
     * Stays in dp; only the converted value is put on the paint.
     */
    private float       textSize        = 6.0f;
    private int         sizeTextOffset  = 1;           // 控件左上方大小文字的偏移dp
    private int         arrowOffset     = 3;
    /**
     * A child whose left and top within its parent are both below this many pixels has its size
     * label moved to its bottom-right corner.
     */
    private int         sameWithParentOffset    = 4;
    private Rect        rect            = new Rect();
    private View        targetView;
    private int         wireColor       = Color.BLUE;
    /**
     * Alpha byte 0x7f, so margin and padding bands are roughly half transparent and the view
     * beneath stays visible.
     */
    private int         marginColor     = 0x7f00ffff;
    private int         paddingColor    = 0x7fffff00;
    /**
     * Reused buffer that getLocationInWindow fills for each view in turn, so its values are only
     * valid inside one performDrawWireFrame call.
     */
    private int[]       location;
    private Paint       paint;
    private int         textColor       = Color.BLACK;

    public LayoutMarkView(Context context) {
        this(context, null);
    }

    public LayoutMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayoutMarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The int offsets are overwritten in place with dip2px results, so after construction they
        // are used directly as canvas pixel distances.
        sizeTextOffset = DensityUtil.dip2px(context, sizeTextOffset);
        arrowOffset = DensityUtil.dip2px(context, arrowOffset);
        lengthThreshold = DensityUtil.dip2px(context, lengthThreshold);
        sameWithParentOffset = DensityUtil.dip2px(context, sameWithParentOffset);
        location = new int[2];
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DensityUtil.dip2px(context, textSize));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no target set, only the base View drawing runs.
        if (targetView != null) {
            drawWireFrame(canvas, targetView);
        }
    }

    private void drawWireFrame(Canvas canvas, View v) {
        // A view that is not shown is skipped together with its whole subtree, even if some
        // children are visible on their own.
        if (v.isShown()) {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    drawWireFrame(canvas, vg.getChildAt(i));
                }
            }
            // Runs after the child loop, which is what makes a parent's outline, label and bands
            // land on top of those of its children.
            performDrawWireFrame(canvas, v, true);
        }
    }

    /**
     * showDimension is true from the only caller, so band labels and arrows are always drawn.
     */
    private void performDrawWireFrame(Canvas canvas, View v, boolean showDimension) {
        int mw = v.getMeasuredWidth();
        int mh = v.getMeasuredHeight();
        // Views not yet measured or of zero size get no outline, label, margin or padding marks.
        if (mw <= 0 || mh <= 0) {
            return;
        }

        v.getLocationInWindow(location);

        paint.setColor(wireColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        canvas.drawRect(location[0], location[1], location[0] + mw, location[1] + mh, paint);

        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);

        // Measured pixel sizes are turned into dp for the label, which reads like "120,40".
        int mwd = DensityUtil.px2dip(getContext(), mw);
        int mhd = DensityUtil.px2dip(getContext(), mh);

        // A child sitting at its parent's top-left would have its label where the parent's label
        // is drawn afterwards, so it is anchored inside the bottom-right corner instead.
        if (isLeftCornerSameParent(v)) {
            WoodpeckerUtil.drawTextVAligned(canvas, mwd + "," + mhd, location[0] + mw - sizeTextOffset, location[1] + mh - sizeTextOffset, paint, TextAlign.H_RIGHT | TextAlign.V_BOTTOM);
        } else {
            WoodpeckerUtil.drawTextVAligned(canvas, mwd + "," + mhd, location[0] + sizeTextOffset, location[1] + sizeTextOffset, paint, TextAlign.H_LEFT | TextAlign.V_TOP);
        }

        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // Margins are drawn outside the measured rect, and only when the layout params carry
        // margins; e.g. a leftMargin of 16 px fills the strip from x-16 to x over the full view
        // height.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            if (mlp.leftMargin > 0) {
                drawRectWithText(canvas, location[0] - mlp.leftMargin, location[1], location[0], location[1] + mh, getDimensionString(mlp.leftMargin), marginColor, true, DIRECTION_LEFT, showDimension);
            }

            if (mlp.topMargin > 0) {
                drawRectWithText(canvas, location[0], location[1] - mlp.topMargin, location[0] + mw, location[1], getDimensionString(mlp.topMargin), marginColor, true, DIRECTION_TOP, showDimension);
            }

            if (mlp.rightMargin > 0) {
                drawRectWithText(canvas, location[0] + mw, location[1], location[0] + mw + mlp.rightMargin, location[1] + mh, getDimensionString(mlp.rightMargin), marginColor, true, DIRECTION_RIGHT, showDimension);
            }

            if (mlp.bottomMargin > 0) {
                drawRectWithText(canvas, location[0], location[1] + mh, location[0] + mw, location[1] + mh + mlp.bottomMargin, getDimensionString(mlp.bottomMargin), marginColor, true, DIRECTION_BOTTOM, showDimension);
            }
        }

        // Paddings are drawn inside the rect; the left and right bands span the full height, while
        // the top and bottom bands run only between the left and right paddings, so corner areas
        // are filled once and do not get darker from two translucent layers.
        if (v.getPaddingLeft() > 0) {
            drawRectWithText(canvas, location[0], location[1], location[0] + v.getPaddingLeft(), location[1] + mh, getDimensionString(v.getPaddingLeft()), paddingColor, false, DIRECTION_LEFT, showDimension);
        }

        if (v.getPaddingTop() > 0) {
            drawRectWithText(canvas, location[0] + v.getPaddingLeft(), location[1], location[0] + mw - v.getPaddingRight(), location[1] + v.getPaddingTop(), getDimensionString(v.getPaddingTop()), paddingColor, false, DIRECTION_TOP, showDimension);
        }

        if (v.getPaddingRight() > 0) {
            drawRectWithText(canvas, location[0] + mw - v.getPaddingRight(), location[1], location[0] + mw, location[1] + mh, getDimensionString(v.getPaddingRight()), paddingColor, false, DIRECTION_RIGHT, showDimension);
        }

        if (v.getPaddingBottom() > 0) {
            drawRectWithText(canvas, location[0] + v.getPaddingLeft(), location[1] + mh - v.getPaddingBottom(), location[0] + mw - v.getPaddingRight(), location[1] + mh, getDimensionString(v.getPaddingBottom()), paddingColor, false, DIRECTION_BOTTOM, showDimension);
        }
    }

    private boolean isLeftCornerSameParent(View v) {
        // getLeft and getTop are relative to the parent, so this compares the child's offset
        // inside its parent, not its window position.
        return v.getParent() != null && v.getLeft() < sameWithParentOffset && v.getTop() < sameWithParentOffset;
    }

    private String getDimensionString(int px) {
        return String.valueOf(DensityUtil.px2dip(getContext(), px));
    }

    /**
     * Fills the band, then, when asked, writes its size at the band center and draws its arrows;
     * the paint is left in stroke style for the next caller to reset.
     */
    private void drawRectWithText(Canvas canvas, int left, int top, int right, int bottom, String s, int color, boolean isMargin, int direction, boolean showDimension) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
        canvas.drawRect(rect, paint);

        if (showDimension) {
            paint.setColor(textColor);
            boolean isV = isVertical(direction);
            // The label is pushed off the arrow line by arrowOffset: right for top and bottom
            // bands, whose arrow runs down the center x, and down for left and right bands, whose
            // arrow runs across the center y.
            WoodpeckerUtil.drawTextVAligned(canvas, s, rect.centerX() + (isV ? arrowOffset : 0), rect.centerY() + (isV ? 0 : arrowOffset), paint, TextAlign.H_CENTER | TextAlign.V_CENTER);
            drawArrow(canvas, left, top, right, bottom, isMargin, direction);
        }
    }

    private void drawArrow(Canvas canvas, int left, int top, int right, int bottom, boolean isMargin, int direction) {
        // Band midpoints: a vertical arrow runs top to bottom through hx, a horizontal one left to
        // right through hy.
        int hx = left + (right - left) / 2;
        int hy = top + (bottom - top) / 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f);
        boolean isVertical = isVertical(direction);

        int startX = 0;
        int startY = 0;
        int endX = 0;
        int endY = 0;
        if (isVertical) {
            startX = hx;
            startY = top;
            endX = hx;
            endY = bottom;
        } else {
            startX = left;
            startY = hy;
            endX = right;
            endY = hy;
        }

        // Bands too short along their axis get no line or heads, though their label has already
        // been drawn; e.g. if lengthThreshold is 8 px, a 6 px tall top margin shows only its
        // number.
        if (isVertical && (endY - startY < lengthThreshold)) {
            return ;
        }

        if (!isVertical && (endX - startX < lengthThreshold)) {
            return ;
        }

        canvas.drawLine(startX, startY, endX, endY, paint);
        // For margins the single head sits on the band's outer edge, pointing away from the view;
        // LEFT and TOP bands start at their outer edge, RIGHT and BOTTOM bands end there.
        if (isMargin) {
            // margin uses one arrow
            if (direction == DIRECTION_LEFT || direction == DIRECTION_TOP) {
                drawArrowAtPos(canvas, startX, startY, direction);
            } else {
                drawArrowAtPos(canvas, endX, endY, direction);
            }
        } else {
          // padding uses double arrows
            int drawDirection = isVertical ? DIRECTION_TOP : DIRECTION_LEFT;
            drawArrowAtPos(canvas, startX, startY, drawDirection);
            drawArrowAtPos(canvas, endX, endY, reverseDirection(drawDirection));
        }
    }

    /**
     * Draws two ARROW_LEN lines from the tip (x, y) that open away from the given direction; e.g.
     * LEFT goes to (x+6, y-6) and (x+6, y+6), a head pointing left. Any other code draws nothing.
     */
    private void drawArrowAtPos(Canvas canvas, int x, int y, int direction) {
        if (direction == DIRECTION_LEFT) {
            canvas.drawLine(x, y, x + ARROW_LEN, y - ARROW_LEN, paint);
            canvas.drawLine(x, y, x + ARROW_LEN, y + ARROW_LEN, paint);
        } else if (direction == DIRECTION_RIGHT) {
            canvas.drawLine(x, y, x - ARROW_LEN, y - ARROW_LEN, paint);
            canvas.drawLine(x, y, x - ARROW_LEN, y + ARROW_LEN, paint);
        } else if (direction == DIRECTION_TOP) {
            canvas.drawLine(x, y, x + ARROW_LEN, y + ARROW_LEN, paint);
            canvas.drawLine(x, y, x - ARROW_LEN, y + ARROW_LEN, paint);
        } else if (direction == DIRECTION_BOTTOM) {
            canvas.drawLine(x, y, x + ARROW_LEN, y - ARROW_LEN, paint);
            canvas.drawLine(x, y, x - ARROW_LEN, y - ARROW_LEN, paint);
        }
    }

    private int reverseDirection(int direction) {
        if (direction == DIRECTION_LEFT) {
            return DIRECTION_RIGHT;
        } else if (direction == DIRECTION_RIGHT) {
            return DIRECTION_LEFT;
        } else if (direction == DIRECTION_TOP) {
            return DIRECTION_BOTTOM;
        } else if (direction == DIRECTION_BOTTOM) {
            return DIRECTION_TOP;
        }
        // Unknown codes give 0, which drawArrowAtPos treats as no head.
        return 0;
    }

    private boolean isVertical(int direction) {
        return direction == DIRECTION_BOTTOM || direction == DIRECTION_TOP;
    }

    /**
     * Public entry point: stores the root to mark and requests a redraw; passing null clears the
     * overlay on the next draw.
     */
    public void updateTargetView(View v) {
        targetView = v;
        invalidate();
    }
}
