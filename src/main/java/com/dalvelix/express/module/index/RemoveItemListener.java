/*
 * Confirm handler that removes an order from ExpressManager and from the adapter list at the
 * captured position, then refreshes the list and the empty-state view.
 */
package com.dalvelix.express.module.index;

import android.content.DialogInterface;

import com.dalvelix.express.common.company.ExpressItem;
import com.dalvelix.express.common.company.ExpressManager;

class RemoveItemListener implements DialogInterface.OnClickListener {
    final IndexActivity.PlaceholderFragment fragment;
    final ExpressItem order;
    final int position;

    RemoveItemListener(IndexActivity.PlaceholderFragment fragment, ExpressItem order, int position) {
        this.fragment = fragment;
        this.order = order;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ExpressManager.getInstance().removeItem(order);
        // remove(int) drops a row by index, so position must still point at order when the user
        // confirms.
        fragment.orderAdapter.items.remove(position);
        fragment.orderAdapter.notifyDataSetChanged();
        fragment.updateEmptyState(fragment.orderAdapter.isEmpty());
    }
}
