/*
 * Holds a fragment, an order and a list position, and on a click hands the pair back to the
 * fragment's restoreItem.
 */
package com.dalvelix.express.module.index;

import android.content.DialogInterface;

import com.dalvelix.express.common.company.ExpressItem;

/**
 * Captures the order and its list position when the dialog is built. Any button restores that pair.
 */
class ItemRestoreListener implements DialogInterface.OnClickListener {
    final IndexActivity.PlaceholderFragment fragment;
    final ExpressItem order;
    /**
     * Fixed when the dialog is built, so later changes to the list don't alter it.
     */
    final int position;

    ItemRestoreListener(IndexActivity.PlaceholderFragment fragment, ExpressItem order, int position) {
        this.fragment = fragment;
        this.order = order;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dlg, int idx) {
        // The dialog and button arguments are not used.
        fragment.restoreItem(order, position);

    }
}
