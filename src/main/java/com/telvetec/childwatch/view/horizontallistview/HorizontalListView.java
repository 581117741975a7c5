/*
 * Keeps one child per adapter item and rebuilds all of them whenever the adapter is set or its
 * observer fires; views are not recycled. Scrolling is one pixel offset. onScroll adds the drag
 * distance to it. onLayout clamps it to between 0 and content width minus visible width, then
 * places the children side by side from paddingLeft minus offset. Each touch event goes first to
 * the children and then to the GestureDetector. The detector turns drags into offset changes and
 * taps into performItemClick, using the child's index as the position. Measuring gives each child
 * its natural or fixed width and a height bounded by the row's own height.
 */
package com.telvetec.childwatch.view.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * An AdapterView that lays its items out in one row, scrolled sideways by dragging; a tap on an
 * item reaches the OnItemClickListener. Every item gets a view (the lists it shows are short), and
 * the row is rebuilt when the adapter's data changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int offset;
    /**
     * Stays INVALID_POSITION until setSelection. It indexes children, which match adapter
     * positions because rebuild adds one child per item in order.
     */
    private int selectedPosition = INVALID_POSITION;
    private final GestureDetector gesture;
    /**
     * Registered only on the current adapter; setAdapter moves it when the adapter changes.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector report the gesture as handled, so
                // this view keeps getting the moves that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x. Dragging the finger 30 px to
                // the left adds 30, moving the content left. Clamping waits for onLayout.
                offset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Hit-tests against the children's laid-out bounds, which already include the
                // scroll offset; the child index doubles as the adapter position.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        // Children exist only while an adapter is set, so adapter is non-null
                        // here.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                // A tap on the empty space after the last child selects nothing.
                return false;
            }
        });
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        // Unregisters the old adapter so its changes stop rebuilding this row.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts scrolled to its first item.
        offset = 0;
        rebuild();
    }

    @Override
    public View getSelectedView() {
        // Returns null for INVALID_POSITION or a position past the current children.
        return selectedPosition >= 0 && selectedPosition < getChildCount() ? getChildAt(selectedPosition) : null;
    }

    /** Remembers the item and scrolls it to the left edge (as far as the row allows). */
    @Override
    public void setSelection(int position) {
        // The position is kept even when there is no child for it yet; scrolling happens only if
        // that child exists now.
        selectedPosition = position;
        View child = getSelectedView();
        if (child != null) {
            // child.getLeft() is paddingLeft minus offset plus the widths before the child, so the
            // new offset is exactly those widths. With padding 10, offset 50 and left 110, the
            // offset becomes 150. onLayout then clamps it so the row does not scroll past its end.
            offset = child.getLeft() + offset - getPaddingLeft();
            requestLayout();
        }
    }

    private void rebuild() {
        // Removes children without a layout pass for each one; a single requestLayout follows the
        // loop.
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Passing no convertView makes the adapter create a fresh view for every item.
            View child = adapter.getView(i, null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                // Children without params default to their natural width and the row's full
                // height.
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // Adding in layout with preventRequestLayout true defers layout to the single request
            // below.
            addViewInLayout(child, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int innerHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int total = 0, maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A positive fixed width is used exactly. Any other width, including MATCH_PARENT, is
            // measured UNSPECIFIED, so the child takes its natural width.
            int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec;
            if (lp.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
                // MATCH_PARENT gets exactly the inner height only when the row's own height is
                // exact; otherwise the inner height is an upper bound.
                heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, lp.height == ViewGroup.LayoutParams.MATCH_PARENT
                        && heightMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
            child.measure(widthSpec, heightSpec);
            total += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // resolveSize fits the wanted size to the spec: an EXACTLY spec wins outright, and AT_MOST
        // caps it. A 900 px row under AT_MOST 600 therefore measures 600 wide.
        setMeasuredDimension(resolveSize(total + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        int visible = r - l - getPaddingLeft() - getPaddingRight();
        // With content 900 wide and 600 visible, the offset is held between 0 and 300. When the
        // content is narrower than the view, the upper bound goes negative and the offset becomes
        // 0, keeping the items at the left edge.
        offset = Math.max(0, Math.min(offset, total - visible));
        int x = getPaddingLeft() - offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are top-aligned at paddingTop with their measured height; they are not
            // centred vertically.
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see each event first so they can show pressed states; the detector sees every
        // event regardless, and either one handling it counts.
        boolean handled = super.dispatchTouchEvent(ev);
        return gesture.onTouchEvent(ev) || handled;
    }
}
