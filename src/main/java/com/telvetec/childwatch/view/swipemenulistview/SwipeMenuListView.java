/*
 * Wraps the given adapter in a BaseAdapter whose getView puts each content view into a Row. A Row
 * is a FrameLayout holding the content plus a LinearLayout of menu buttons that bind rebuilds
 * through the creator. Each row has a horizontal offset, clamped to between 0 and its menu's
 * width, that shifts the content left and pulls the menu in from the right edge. On ACTION_DOWN,
 * touch handling notes the touched row and closes any other open row. A mostly sideways move past
 * the touch slop then becomes a swipe that the list intercepts. On release the row snaps open or
 * shut, and openRow tracks the single open row.
 */
package com.telvetec.childwatch.view.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows slide left under the finger to show the buttons that the SwipeMenuCreator
 * made for them; a row opens past half its menu's width and closes otherwise, and a tap on a
 * button closes the row and tells the OnMenuItemClickListener.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    private final int touchSlop;
    /**
     * downX is moved to the point where the swipe starts, so the row does not jump by the slop
     * distance.
     */
    private float downX, downY;
    /**
     * The touched row's offset at ACTION_DOWN; dragging an already open row continues from its
     * open position.
     */
    private int startOffset;
    private boolean swiping;
    /**
     * The row under the finger at ACTION_DOWN, or null when the touch hits no Row, such as empty
     * space or a view the wrapper did not make.
     */
    private Row touchedRow;
    private Row openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // The instance initializer registers on the given adapter, so its change notices are
        // passed on through the wrapper and the list refreshes.
        super.setAdapter(new BaseAdapter() {
            {
                adapter.registerDataSetObserver(new android.database.DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        notifyDataSetInvalidated();
                    }
                });
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The wrapper only ever returns Rows, so a recycled view is either a Row or null.
                Row row = convertView instanceof Row ? (Row) convertView : null;
                // Passing the row's old content lets the adapter reuse it. If the adapter returns
                // a different view, a new Row is made, because a Row's content cannot change.
                View content = adapter.getView(position, row == null ? null : row.content, parent);
                if (row == null || row.content != content) {
                    row = new Row(getContext(), content);
                }
                // bind resets the offset and rebuilds the menu, so a recycled row never shows the
                // previous item's open state.
                row.bind(position);
                return row;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            // pointToPosition gives an adapter position; subtracting the first visible position
            // turns it into a child index. With the first visible at 5, position 7 is child 2.
            int position = pointToPosition((int) downX, (int) downY);
            View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            touchedRow = child instanceof Row ? (Row) child : null;
            // Touching anywhere but the open row closes it at once; touching the open row keeps it
            // open so the drag carries on from there.
            if (openRow != null && openRow != touchedRow) {
                openRow.setOffset(0);
                openRow = null;
            }
            startOffset = touchedRow == null ? 0 : touchedRow.offset;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // startSwipe is also tried here for moves no child intercepted. The offset is the
                // starting offset plus the leftward distance since the swipe began: with 0 at the
                // start, downX reset to 300 and the finger at 220, the offset becomes 80.
                if (swiping || startSwipe(ev)) {
                    touchedRow.setOffset(startOffset + (int) (downX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // A row opens only past half its menu. With a 200 px menu, releasing at 101
                    // snaps it to 200 and releasing at 100 snaps it to 0.
                    boolean open = touchedRow.offset > touchedRow.menuWidth() / 2;
                    touchedRow.setOffset(open ? touchedRow.menuWidth() : 0);
                    openRow = open ? touchedRow : null;
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(touchedRow.position);
                    }
                    // Consuming the release keeps the list from treating the end of a swipe as a
                    // click or a fling.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** A sideways drag past the touch slop on a row that has a menu starts a swipe. */
    private boolean startSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
        // Returns the current swiping state without starting a swipe when there is no row, or its
        // menu has no measured width. It does the same for moves under the slop and for moves more
        // vertical than horizontal, which are left to the list's scrolling.
        if (swiping || touchedRow == null || touchedRow.menuWidth() == 0 || dx < touchSlop || dx < dy) {
            return swiping;
        }
        swiping = true;
        downX = ev.getX();
        // Stops the parent from taking the gesture away, for example to scroll, while the row is
        // dragged.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (swipeListener != null) {
            swipeListener.onSwipeStart(touchedRow.position);
        }
        return true;
    }

    /** A row: the adapter's view, with the menu laid out just past its right edge. */
    private class Row extends FrameLayout {
        /**
         * Kept so the adapter can reuse it when the row is recycled.
         */
        final View content;
        final LinearLayout menuView;
        SwipeMenu menu;
        int position;
        /**
         * How far the content is slid left, in pixels; 0 means closed.
         */
        int offset;

        Row(Context context, View content) {
            super(context);
            this.content = content;
            addView(content);
            menuView = new LinearLayout(context);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void bind(int position) {
            this.position = position;
            offset = 0;
            // Each bind makes a new menu. The creator is not told the position, so every row gets
            // the buttons the creator adds for it.
            menu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView.removeAllViews();
            for (int i = 0; i < menu.items.size(); i++) {
                // Each button is as wide as the item's width in pixels; the menu's total width is
                // their sum.
                menuView.addView(itemView(menu.items.get(i), i),
                        new LinearLayout.LayoutParams(menu.items.get(i).width, LayoutParams.MATCH_PARENT));
            }
            requestLayout();
        }

        private View itemView(SwipeMenuItem item, final int index) {
            LinearLayout view = new LinearLayout(getContext());
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER);
            // A null background leaves the button without one.
            view.setBackgroundDrawable(item.background);
            if (item.icon != null) {
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(item.icon);
                view.addView(icon);
            }
            if (item.title != null) {
                TextView title = new TextView(getContext());
                title.setText(item.title);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                title.setTextColor(item.titleColor);
                title.setGravity(Gravity.CENTER);
                view.addView(title);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the row before telling the listener, which receives the row's bound
                    // position, its menu and the button's index.
                    setOffset(0);
                    openRow = null;
                    if (menuItemClickListener != null) {
                        menuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                }
            });
            return view;
        }

        int menuWidth() {
            // Measured width, so this is 0 until the row has been measured, and no swipe can start
            // before then.
            return menuView.getMeasuredWidth();
        }

        void setOffset(int value) {
            // Clamps to the menu: with a 200 px menu, 250 becomes 200 and -30 becomes 0.
            offset = Math.max(0, Math.min(value, menuWidth()));
            requestLayout();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = right - left, height = bottom - top;
            // With a width of 1080 and an offset of 200, the content spans -200 to 880 and the
            // menu fills 880 to 1080, just past the content's edge.
            content.layout(-offset, 0, width - offset, height);
            menuView.layout(width - offset, 0, width - offset + menuView.getMeasuredWidth(), height);
        }
    }
}
