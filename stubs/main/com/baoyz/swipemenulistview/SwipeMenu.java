package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;

/**
 * Replacement for the swipe-menu list library, which no registry serves (see SwipeMenuListView):
 * the items behind the rows of one adapter view type.
 */
public class SwipeMenu {

    private final Context context;
    private final int viewType;
    private final ArrayList<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
    }

    public Context getContext() {
        return context;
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
