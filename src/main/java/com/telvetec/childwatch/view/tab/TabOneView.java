package com.telvetec.childwatch.view.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of the bottom bar: the icon (android:src) over the label (android:text), and a red
 * badge with a count at the top right. Selection is shown through the selected state (selector
 * drawables and colours) and by fading the unselected tab.
 */
public class TabOneView extends FrameLayout {

    private static final float UNSELECTED_ALPHA = 0.5f;
    private final LinearLayout content;
    private final TextView badge;

    public TabOneView(Context context) {
        this(context, null);
    }

    public TabOneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 is src and index 1 is text, following the order of this array. If attributes are
        // added, the array must stay sorted by attribute id, as obtainStyledAttributes requires.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // The icon and the label copy this view's selected state, so their selector drawables and
        // colours follow setSelected.
        content.setDuplicateParentStateEnabled(true);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(a.getDrawable(0));
        icon.setDuplicateParentStateEnabled(true);
        content.addView(icon);
        TextView label = new TextView(context);
        label.setText(a.getText(1));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setDuplicateParentStateEnabled(true);
        content.addView(label);
        // The array is recycled only after both values have been read from it.
        a.recycle();
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        badge = new TextView(context);
        badge.setTextColor(0xffffffff);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xffff3b30);
        badge.setBackgroundDrawable(dot);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        LayoutParams badgeParams = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // FrameLayout adds the left margin to the centred position. At density 2 the badge is 36
        // px wide and sits 36 px right of centre.
        badgeParams.leftMargin = size;
        addView(badge, badgeParams);
        badge.setVisibility(GONE);
        // Every tab starts unselected, with the content at half alpha.
        setTabSelected(false);
    }

    /** Shows (View.VISIBLE) the badge with text, or hides it (View.GONE). */
    public void setTabRedHotVisibility(int visibility, String text) {
        badge.setText(text);
        badge.setVisibility(visibility);
    }

    public void setTabSelected(boolean selected) {
        setSelected(selected);
        setSelectedRatio(selected ? 1f : 0f);
    }

    /** How far this tab is selected, from 0 to 1, while the pages are being swiped. */
    public void setSelectedRatio(float ratio) {
        // Ratio 0 gives alpha 0.5, ratio 0.5 gives 0.75 and ratio 1 gives 1. Only the content
        // fades; the badge stays fully opaque.
        content.setAlpha(UNSELECTED_ALPHA + (1 - UNSELECTED_ALPHA) * ratio);
    }
}
