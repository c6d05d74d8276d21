/*
 * Toggle handler for the three search filter buttons. While search is open, it stores the new
 * checked state in the matching activity flag and reschedules the current query text, with true as
 * the second argument.
 */
package com.dalvelix.express.module.index;

import android.widget.CompoundButton;

import com.dalvelix.express.R;

class RoleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final IndexActivity activity;

    RoleCheckedListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
        // Changes made while search is closed update no flag and schedule no query.
        if (activity.searchOpen) {
            if (compoundButton.getId() == R.id.btn_search_role_percision) {
                activity.exactMatch = selected;
            } else if (compoundButton.getId() == R.id.btn_search_role_today) {
                activity.filterByToday = selected;
            } else if (compoundButton.getId() == R.id.btn_search_role_nochecked) {
                activity.filterByUndelivered = selected;
            }
            activity.scheduleQuery(activity.queryText, true);
        }
    }
}
