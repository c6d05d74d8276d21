/*
 * Passes both submitted and edited search text to scheduleQuery with false, so typing and
 * submitting take the same path; returning true marks each event as handled.
 */
package com.dalvelix.express.module.index;

import android.support.v7.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final IndexActivity activity;

    SearchQueryListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        activity.scheduleQuery(s, false);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        activity.scheduleQuery(s, false);
        return true;
    }
}
