package com.baoyz.swipemenulistview;

import java.util.ArrayList;

/**
 * Replacement for the swipe-menu list library, which no registry serves (see SwipeMenuListView):
 * the items behind the rows of one adapter view type.
 */
public class SwipeMenu {

    private final int viewType;
    private final ArrayList<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public ArrayList<SwipeMenuItem> getMenuItems() {
        return items;
    }

    public int getViewType() {
        return viewType;
    }
}
