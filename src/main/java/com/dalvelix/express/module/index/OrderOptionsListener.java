/*
 * Acts on an order's options dialog by entry index: 0 copies text, 1 copies the order's
 * description, 2 shows company info, 3 deletes, 4 asks to clear the recycle bin. The order and its
 * position are captured when the dialog is built and passed on to the fragment's confirm methods.
 */
package com.dalvelix.express.module.index;

import android.content.DialogInterface;

import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.company.ExpressItem;
import com.dalvelix.express.common.util.DeviceUtil;

class OrderOptionsListener implements DialogInterface.OnClickListener {
    final IndexActivity.PlaceholderFragment fragment;
    final String text;
    final ExpressItem order;
    final int position;

    OrderOptionsListener(IndexActivity.PlaceholderFragment fragment, String text, ExpressItem order, int position) {
        this.fragment = fragment;
        this.text = text;
        this.order = order;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An index outside 0..4 does nothing, and the dialog's entries must be listed in the same
        // order as these indices.
        if (which == 0) {
            DeviceUtil.copyToClipboard(text);
            App.showToast(App.getInstance().getString(R.string.tips_copy_order_num_suc));
        } else if (which == 1) {
            DeviceUtil.copyToClipboard(order.describe());
            App.showToast(App.getInstance().getString(R.string.tips_copy_order_detail_suc));
        } else if (which == 2) {

            // Shows the company of this order, not of the selected row.
            fragment.showCompanyInfo(order.getCompany());
        } else if (which == 3) {
            // The same entry deletes a deleted order for ever and moves a live one to the recycle bin.
            if (order.isDeleted()) {
                fragment.confirmAbsoluteDelete(order, position);
            } else {
                fragment.confirmDelete(order, position);
            }
        } else if (which == 4) {
            fragment.confirmClearRecycle();
        }
    }
}
