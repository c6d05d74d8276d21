/*
 * Runnable that runs doQuery with the activity's pendingQuery and only then sets searchPending to
 * false.
 */
package com.dalvelix.express.module.index;

class RefreshRunnable implements Runnable {
    final IndexActivity activity;

    RefreshRunnable(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.doQuery(activity.pendingQuery);
        activity.searchPending = false;
    }
}
