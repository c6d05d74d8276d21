/*
 * Handles the positive button of the expiry dialog by starting AccountActivity from the stored
 * activity; the dialog and the which value passed in are ignored.
 */
package com.dalvelix.express.common.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalvelix.express.module.account.AccountActivity;

class ExpireDialogListener implements DialogInterface.OnClickListener {
    final AccountSetting account;
    final Activity activity;

    ExpireDialogListener(AccountSetting setting, Activity activity) {
        this.account = setting;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(activity, AccountActivity.class);
        activity.startActivity(i);
    }
}
