package com.telvetec.childwatch.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a row shows when swiped to the left, in order; a SwipeMenuCreator fills it.
 */
public class SwipeMenu {

    /**
     * Read directly by SwipeMenuListView; list order is the buttons' left-to-right order.
     */
    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
