// Stand-in for the support library's RecyclerView (recyclerview-v7, an AAR whose classes need its
// resources and the support-compat and support-core-ui AARs, which this jar build does not take):
// a small working grid. It creates and binds one view holder per adapter item, lays the
// items out in rows of the layout manager's span count, scrolls vertically by dragging, and
// rebuilds on notifyDataSetChanged. No recycling or animations.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerView extends ViewGroup {

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    /** Holders of the current children, in adapter order (child i is holders.get(i).itemView). */
    private final List<ViewHolder> holders = new ArrayList<>();
    private final State state = new State();
    private final Rect tmpRect = new Rect();

    private int contentHeight;
    private float lastTouchY;
    private float downTouchY;
    private boolean dragging;
    private final int touchSlop;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layout) {
        if (layoutManager != null) {
            layoutManager.recyclerView = null;
        }
        layoutManager = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.observers.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.observers.add(this);
        }
        removeAllViews();
        holders.clear();
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void addItemDecoration(ItemDecoration decor) {
        decorations.add(decor);
        setWillNotDraw(false);
        requestLayout();
        invalidate();
    }

    /** Adapter position of a child item view, or -1 when the view is not an item of this list. */
    public int getChildAdapterPosition(View child) {
        for (int i = 0; i < holders.size(); i++) {
            if (holders.get(i).itemView == child) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Creates (or reuses, per view type) a holder for every adapter item and binds it. Called
     * when the adapter is set and on every notifyDataSetChanged.
     */
    @SuppressWarnings("unchecked")
    void rebuild() {
        Map<Integer, ArrayDeque<ViewHolder>> pool = new HashMap<>();
        for (ViewHolder old : holders) {
            ArrayDeque<ViewHolder> q = pool.get(old.itemViewType);
            if (q == null) {
                q = new ArrayDeque<>();
                pool.put(old.itemViewType, q);
            }
            q.add(old);
        }
        removeAllViews();
        holders.clear();
        if (adapter != null) {
            int count = adapter.getItemCount();
            // Every item is created and bound here in one pass, on screen or not, whereas the
            // library's RecyclerView binds only the items its layout manager places, and does so
            // during layout.
            for (int position = 0; position < count; position++) {
                int type = adapter.getItemViewType(position);
                ArrayDeque<ViewHolder> q = pool.get(type);
                ViewHolder holder = q != null ? q.poll() : null;
                if (holder == null) {
                    holder = adapter.onCreateViewHolder(this, type);
                    if (holder == null) {
                        throw new IllegalStateException("onCreateViewHolder returned null for view type " + type);
                    }
                    holder.itemViewType = type;
                }
                holder.position = position;
                adapter.onBindViewHolder(holder, position);
                holders.add(holder);
                View itemView = holder.itemView;
                if (itemView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) itemView.getParent()).removeView(itemView);
                }
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                if (lp == null || !checkLayoutParams(lp)) {
                    lp = lp == null ? generateDefaultLayoutParams() : generateLayoutParams(lp);
                }
                addViewInLayout(itemView, -1, lp, true);
            }
        }
        requestLayout();
        invalidate();
    }

    /**
     * Any layout manager other than GridLayoutManager, and none at all, gives one column here; the
     * library's RecyclerView lays out no children when it has no layout manager, and otherwise
     * leaves placement to that manager.
     */
    private int spanCount() {
        if (layoutManager instanceof GridLayoutManager) {
            return Math.max(1, ((GridLayoutManager) layoutManager).getSpanCount());
        }
        return 1;
    }

    private int spanSize(int position, int spanCount) {
        if (layoutManager instanceof GridLayoutManager) {
            int size = ((GridLayoutManager) layoutManager).getSpanSizeLookup().getSpanSize(position);
            if (size < 1 || size > spanCount) {
                throw new IllegalArgumentException("Item at position " + position + " requires " + size
                        + " spans but GridLayoutManager has only " + spanCount + " spans.");
            }
            return size;
        }
        return 1;
    }

    /**
     * Measures (measure == true) or places the children row by row; returns the content height.
     * An item goes on the current row when its span still fits, otherwise it starts a new row.
     */
    private int layoutRows(int width, boolean measure) {
        int spanCount = spanCount();
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int top = getPaddingTop();
        int rowStart = 0;
        int n = getChildCount();
        while (rowStart < n) {
            int used = 0;
            int rowEnd = rowStart;
            while (rowEnd < n) {
                int size = spanSize(rowEnd, spanCount);
                if (used + size > spanCount && rowEnd > rowStart) {
                    break;
                }
                used += size;
                rowEnd++;
                if (used >= spanCount) {
                    break;
                }
            }
            int rowHeight = 0;
            int span = 0;
            for (int i = rowStart; i < rowEnd; i++) {
                View child = getChildAt(i);
                int size = spanSize(i, spanCount);
                int cellLeft = getPaddingLeft() + innerWidth * span / spanCount;
                int cellRight = getPaddingLeft() + innerWidth * (span + size) / spanCount;
                span += size;
                if (child.getVisibility() == GONE) {
                    continue;
                }
                Rect insets = itemInsets(child);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childWidth = Math.max(0, cellRight - cellLeft - insets.left - insets.right - lp.leftMargin - lp.rightMargin);
                if (measure) {
                    int hSpec = lp.height >= 0
                            ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    // The width is always forced to the cell width less insets and margins, so a
                    // fixed lp.width is ignored, unlike the library's GridLayoutManager, which
                    // measures a vertical grid's child against its own lp.width.
                    child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), hSpec);
                } else {
                    int l = cellLeft + insets.left + lp.leftMargin;
                    int t = top + insets.top + lp.topMargin;
                    child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
                }
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + insets.top + insets.bottom
                        + lp.topMargin + lp.bottomMargin);
            }
            top += rowHeight;
            rowStart = rowEnd;
        }
        return top + getPaddingBottom();
    }

    private Rect itemInsets(View child) {
        Rect sum = new Rect();
        for (ItemDecoration decor : decorations) {
            tmpRect.setEmpty();
            decor.getItemOffsets(tmpRect, child, this, state);
            sum.left += tmpRect.left;
            sum.top += tmpRect.top;
            sum.right += tmpRect.right;
            sum.bottom += tmpRect.bottom;
        }
        return sum;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        contentHeight = layoutRows(width, true);
        int height;
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        if (hMode == MeasureSpec.EXACTLY) {
            height = hSize;
        } else if (hMode == MeasureSpec.AT_MOST) {
            height = Math.min(contentHeight, hSize);
        } else {
            height = contentHeight;
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutRows(r - l, false);
        clampScroll();
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decor : decorations) {
            decor.onDraw(c, this, state);
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration decor : decorations) {
            decor.onDrawOver(c, this, state);
        }
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - getHeight());
    }

    private void clampScroll() {
        int y = Math.max(0, Math.min(getScrollY(), maxScroll()));
        if (y != getScrollY()) {
            scrollTo(0, y);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? getScrollY() > 0 : getScrollY() < maxScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downTouchY = lastTouchY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && maxScroll() > 0 && Math.abs(ev.getY() - downTouchY) > touchSlop) {
                    dragging = true;
                    lastTouchY = ev.getY();
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                return maxScroll() > 0;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (lastTouchY - ev.getY());
                lastTouchY = ev.getY();
                scrollTo(0, Math.max(0, Math.min(getScrollY() + dy, maxScroll())));
                return true;
            // Lifting the finger ends the scroll where it is: this stub has no fling, edge glow or
            // nested scrolling, all of which the library's RecyclerView has.
            default:
                dragging = false;
                return true;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /** Pass-through state handed to item decorations. */
    public static class State {
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Each attached list rebinds all its items at once inside this call; the library's
         * notifyDataSetChanged only marks the data as changed and leaves rebinding to the next
         * layout pass.
         */
        public final void notifyDataSetChanged() {
            for (RecyclerView rv : new ArrayList<>(observers)) {
                rv.rebuild();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        void requestLayout() {
            if (recyclerView != null) {
                recyclerView.requestLayout();
            }
        }
    }
}
