/*
 * Dialog button handler that only calls hideAd on the held IndexActivity and opens no other
 * screen.
 */
package com.dalvelix.express.module.index;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final IndexActivity activity;

    DismissDialogListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.hideAd();   //隐藏广告
    }
}
