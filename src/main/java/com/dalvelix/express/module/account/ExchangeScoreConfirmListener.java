/*
 * Confirm handler for the points-exchange dialog that passes the price and the precomputed end
 * time in millis to exchangeScore.
 */
package com.dalvelix.express.module.account;

import android.content.DialogInterface;

import java.util.Calendar;

class ExchangeScoreConfirmListener implements DialogInterface.OnClickListener {
    final AccountActivity activity;
    final int score;
    /**
     * Read only at click time, as built by showExchangeDialog.
     */
    final Calendar calendar;

    ExchangeScoreConfirmListener(AccountActivity activity, int score, Calendar calendar) {
        this.activity = activity;
        this.score = score;
        this.calendar = calendar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.exchangeScore(score, calendar.getTime().getTime());
    }
}
