package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.bean.RecyclerViewCustomAdapter;

/**
 * Thin divider lines for the main panel grid. Only content cells (view type
 * RecyclerViewCustomAdapter.view_type_content) get a line on their right and bottom edges; group
 * title rows are left plain. Without an adapter no dividers are drawn.
 */
public class GridItemDividerDecoration extends RecyclerView.ItemDecoration {

    private RecyclerViewCustomAdapter adapter;
    private final Paint paint;

    public GridItemDividerDecoration() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#E5E5E5"));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns this for chaining. A null adapter turns all dividers off.
     */
    public GridItemDividerDecoration setAdapter(RecyclerViewCustomAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    /**
     * One physical pixel at low densities, half a dp above that.
     */
    private int dividerSize(View view) {
        float density = view.getResources().getDisplayMetrics().density;
        // For example: density 1.0 or 1.5 gives 1 px, 3.0 gives 1 px, and 4.0 gives 2 px.
        return Math.max(1, (int) (density / 2));
    }

    private boolean isContentCell(View view, RecyclerView parent) {
        if (adapter == null) {
            return false;
        }
        // NO_POSITION (-1) is returned for views that are being removed.
        int position = parent.getChildAdapterPosition(view);
        // Positions can run ahead of the adapter's list while it is being replaced.
        if (position < 0 || position >= adapter.getItemCount()) {
            return false;
        }
        return adapter.getItemViewType(position) == RecyclerViewCustomAdapter.view_type_content;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isContentCell(view, parent)) {
            int size = dividerSize(parent);
            outRect.set(0, 0, size, size);
        } else {
            // Title rows get no gap, so they sit flush against the cells.
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int size = dividerSize(parent);
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            // Views that are gone or invisible get no lines.
            if (child.getVisibility() != View.VISIBLE || !isContentCell(child, parent)) {
                continue;
            }
            // The lines sit in the gap that getItemOffsets leaves right of and below the cell.
            int left = child.getLeft();
            int top = child.getTop();
            int right = child.getRight();
            int bottom = child.getBottom();
            // The right line runs size pixels past the bottom so it also fills the corner where
            // the two lines meet.
            c.drawRect(right, top, right + size, bottom + size, paint);
            c.drawRect(left, bottom, right, bottom + size, paint);
        }
    }
}
