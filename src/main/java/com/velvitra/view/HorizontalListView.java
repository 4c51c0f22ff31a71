/*
 * A minimal adapter view that creates every adapter item up front, lays the items left to right at
 * their measured widths, centres them vertically and scrolls them by drag. populate rebuilds all
 * children whenever the adapter reports a change. onLayout recomputes contentWidth, and
 * scrollToClamped uses it to keep the scroll offset in range. onTouchEvent consumes every touch:
 * moves scroll the row, and a short down-up counts as a tap on the child under the finger,
 * reported through performItemClick.
 */
package com.velvitra.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** Lays all of its adapter's item views in a row, scrolled horizontally by dragging. */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Total width of all children, rebuilt in each onLayout; the largest scroll offset is this
     * minus the view's own width.
     */
    private int contentWidth;
    /**
     * X of the last ACTION_DOWN, used to tell a tap from a drag on ACTION_UP.
     */
    private float downX;
    /**
     * X of the previous event; each move scrolls by the change since that event.
     */
    private float lastX;
    /**
     * Registered on the current adapter, so any data change rebuilds the whole row.
     */
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() { populate(); }
    };

    public HorizontalListView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    public ListAdapter getAdapter() { return adapter; }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter first stops its later changes from rebuilding this
        // view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        populate();
    }

    private void populate() {
        // Each item is created anew with no convert view, so the row holds one live view per item
        // at all times.
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            // -1 appends the child. The true flag skips the layout request that each add would
            // otherwise make, and the single requestLayout below covers them all.
            addViewInLayout(child, -1, child.getLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    /** No selection: items are only tapped. */
    @Override
    public View getSelectedView() { return null; }

    /**
     * Scrolls the item's left edge to the view's left edge, clamped; it reads the current layout,
     * so the item must already be laid out.
     */
    @Override
    public void setSelection(int position) { scrollToClamped(getChildAt(position).getLeft()); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured with this view's own specs, so each may be as wide as the view;
        // the row's total width comes from summing them in onLayout.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Centres the child vertically: in a 100 px high view a 60 px child gets top 20.
            int childTop = (bottom - top - child.getMeasuredHeight()) / 2;
            // contentWidth serves as this child's left and, after +=, as its right, so children
            // abut with no gap and the loop ends with the full content width.
            child.layout(contentWidth, childTop, contentWidth += child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
        }
        // Re-clamps the current offset because the content or the view may have become narrower.
        scrollToClamped(getScrollX());
    }

    /**
     * Clamps to 0..contentWidth-width: with 1000 px of content in a 400 px view, 700 becomes 600.
     * When the content is narrower than the view the upper bound is negative, and max turns it
     * into 0.
     */
    private void scrollToClamped(int x) { scrollTo(Math.max(0, Math.min(x, contentWidth - getWidth())), 0); }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = x;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // A finger moving left raises scrollX: going from lastX 200 to x 180 scrolls 20 px
            // further into the content.
            scrollToClamped(getScrollX() + (int) (lastX - x));
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(x - downX) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            // a tap, not a drag
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // x is in view coordinates; adding scrollX puts it in content coordinates, where
                // the children's left and right edges lie.
                if (x + getScrollX() >= child.getLeft() && x + getScrollX() < child.getRight()) {
                    performItemClick(child, i, adapter.getItemId(i));
                }
            }
        }
        // Updated on every event, so the first move after a down is measured from the down point.
        lastX = x;
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
