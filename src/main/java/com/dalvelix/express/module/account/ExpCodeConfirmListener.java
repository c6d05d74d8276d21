/*
 * Confirm handler for the activation-code dialog that reads the typed code and hands it to
 * activateExpCode.
 */
package com.dalvelix.express.module.account;

import android.content.DialogInterface;
import android.widget.EditText;

import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.util.StringUtil;

class ExpCodeConfirmListener implements DialogInterface.OnClickListener {
    final AccountActivity activity;
    final EditText editText;

    ExpCodeConfirmListener(AccountActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = editText.getText().toString().trim();
        // Trimmed input of 10 characters or fewer is rejected with a toast before any decryption;
        // for example, "ABCDEFGHIJ" fails, and one more character passes.
        if (StringUtil.isNullOrEmpty(text) || text.length() <= 10) {
            App.showToast(activity.getString(R.string.tips_exp_code_wrong));
            return;
        }

        activity.activateExpCode(text);
    }
}
