/*
 * Dialog button handler that copies its text, the device id from the activation-code dialog, to
 * the clipboard and confirms with a toast.
 */
package com.dalvelix.express.module.account;

import android.content.DialogInterface;

import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.util.DeviceUtil;

class CopyIdClickListener implements DialogInterface.OnClickListener {
    final AccountActivity activity;
    final String copyText;

    CopyIdClickListener(AccountActivity activity, String text) {
        this.activity = activity;
        this.copyText = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeviceUtil.copyToClipboard(copyText);
        App.showToast(activity.getString(R.string.tips_copy_id_suc));
    }
}
