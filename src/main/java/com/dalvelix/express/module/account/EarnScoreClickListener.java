/*
 * Dialog button handler that opens pointsManager's offer screen from the activity when an exchange
 * lacks points.
 */
package com.dalvelix.express.module.account;

import android.content.DialogInterface;

import com.dalvelix.express.thirdparty.ModuleHub;

class EarnScoreClickListener implements DialogInterface.OnClickListener {
    final AccountActivity activity;

    EarnScoreClickListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ModuleHub.current().pointsManager.showOffers(activity);
    }
}
