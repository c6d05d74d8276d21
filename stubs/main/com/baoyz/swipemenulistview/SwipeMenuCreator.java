package com.baoyz.swipemenulistview;

/**
 * Replacement for the swipe-menu list library, which no registry serves (see SwipeMenuListView):
 * fills the menu of one row view type.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
