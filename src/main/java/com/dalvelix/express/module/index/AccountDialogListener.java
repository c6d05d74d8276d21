/*
 * Handles a dialog button on the index screen by calling hideAd on the held IndexActivity and then
 * starting AccountActivity from it.
 */
package com.dalvelix.express.module.index;

import android.content.DialogInterface;
import android.content.Intent;

import com.dalvelix.express.module.account.AccountActivity;

class AccountDialogListener implements DialogInterface.OnClickListener {
    /**
     * Used both to hide the ad and as the Context for the Intent.
     */
    final IndexActivity activity;

    AccountDialogListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.hideAd();   //隐藏广告
        activity.startActivity(new Intent(activity, AccountActivity.class));
    }
}
