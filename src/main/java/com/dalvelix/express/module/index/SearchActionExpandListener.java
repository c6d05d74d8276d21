/*
 * Reacts to the search action view opening and closing. Opening hides the floating button, sets
 * searchOpen, shows the filters and schedules an empty query. Closing undoes these steps in
 * reverse order and switches back to the category picked in the spinner. Returning true lets the
 * item expand and collapse.
 */
package com.dalvelix.express.module.index;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;

class SearchActionExpandListener implements MenuItemCompat.OnActionExpandListener {
    final IndexActivity activity;

    SearchActionExpandListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        activity.fab.hide(false);
        activity.fab.setVisibility(View.INVISIBLE);
        activity.searchOpen = true;
        activity.setSearchFilterVisible(true);
        activity.scheduleQuery("", false);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        activity.searchOpen = false;
        activity.setSearchFilterVisible(false);
        activity.fab.setVisibility(View.VISIBLE);
        activity.fab.show(true);
        activity.switchFragment(activity.categorySpinner.getSelectedItemPosition(), true);
        return true;
    }
}
