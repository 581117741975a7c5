/*
 * Single callback that fills the SwipeMenu it is given with items.
 */
package com.telvetec.childwatch.view.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
