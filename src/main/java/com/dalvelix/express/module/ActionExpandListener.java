/*
 * Menu action-view listener that shows a long toast in the IndexActivity whenever the menu item's
 * action view expands or collapses.
 */
package com.dalvelix.express.module;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.widget.Toast;

import com.dalvelix.express.module.index.IndexActivity;

class ActionExpandListener implements MenuItemCompat.OnActionExpandListener {
    final IndexActivity activity;

    ActionExpandListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        Toast.makeText(activity, "onExpand", Toast.LENGTH_LONG).show();
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        Toast.makeText(activity, "Collapse", Toast.LENGTH_LONG).show();
        return true;
    }
}
