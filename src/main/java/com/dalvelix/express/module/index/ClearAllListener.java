/*
 * Confirms the "clear all" dialog: removes deleted items through ExpressManager, then empties the
 * fragment's adapter list and refreshes both the list and the empty-state view.
 */
package com.dalvelix.express.module.index;

import android.content.DialogInterface;

import com.dalvelix.express.common.company.ExpressManager;

class ClearAllListener implements DialogInterface.OnClickListener {
    final IndexActivity.PlaceholderFragment fragment;

    ClearAllListener(IndexActivity.PlaceholderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dlg, int idx) {
        ExpressManager.getInstance().removeDeletedItems();
        // The store is changed first, then the adapter list, and only after that is the adapter
        // notified.
        fragment.orderAdapter.items.clear();
        fragment.orderAdapter.notifyDataSetChanged();
        fragment.updateEmptyState(fragment.orderAdapter.isEmpty());
    }
}
