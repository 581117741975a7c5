package com.telvetec.childwatch.view.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tab bar: its TabOneViews, in layout order, are tabs 0, 1, 2...; a tap selects one
 * (TabOneClickListener) and is passed to tabClickListener.
 */
public class TabViewGroup extends LinearLayout {

    public ITabClickListener tabClickListener;
    private final List<TabOneView> tabs = new ArrayList<TabOneView>();

    public TabViewGroup(Context context) {
        super(context);
    }

    public TabViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Tabs are numbered depth-first, and nested groups are included. The list is built once,
        // so tabs added after inflation have no index.
        collectTabs(this);
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setOnClickListener(new TabOneClickListener(this, i));
        }
    }

    private void collectTabs(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TabOneView) {
                tabs.add((TabOneView) child);
            } else if (child instanceof ViewGroup) {
                collectTabs((ViewGroup) child);
            }
        }
    }

    public void setTabClickListener(ITabClickListener listener) {
        tabClickListener = listener;
    }

    public void setTabOneViewSelected(int tabId) {
        for (int i = 0; i < tabs.size(); i++) {
            // A tabId outside 0..size-1 leaves every tab unselected.
            tabs.get(i).setTabSelected(i == tabId);
        }
    }

    /**
     * While swiping from tab leftPos towards rightPos, offsetRatio (0 to 1) of the way: the first
     * fades out as the second fades in.
     */
    public void setTabViewAlpha(int leftPos, int rightPos, float offsetRatio) {
        // Positions outside the tabs are ignored, for example past the last tab.
        if (leftPos >= 0 && leftPos < tabs.size()) {
            tabs.get(leftPos).setSelectedRatio(1 - offsetRatio);
        }
        if (rightPos >= 0 && rightPos < tabs.size()) {
            tabs.get(rightPos).setSelectedRatio(offsetRatio);
        }
    }
}
