/*
 * Runnable that sets the IndexActivity's exitPending flag back to false when it runs.
 */
package com.dalvelix.express.module.index;

class ClearFlagRunnable implements Runnable {
    final IndexActivity activity;

    ClearFlagRunnable(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitPending = false;
    }
}
