/*
 * Confirm handler that passes the captured order and its list position to the fragment's
 * deleteItem. Both values are fixed when the dialog is built.
 */
package com.dalvelix.express.module.index;

import android.content.DialogInterface;

import com.dalvelix.express.common.company.ExpressItem;

class ItemDeleteListener implements DialogInterface.OnClickListener {
    final IndexActivity.PlaceholderFragment fragment;
    final ExpressItem order;
    final int position;

    ItemDeleteListener(IndexActivity.PlaceholderFragment fragment, ExpressItem order, int position) {
        this.fragment = fragment;
        this.order = order;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dlg, int idx) {
        fragment.deleteItem(order, position);
    }
}
