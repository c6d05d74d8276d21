package com.dalvelix.express.common.util;

import android.content.DialogInterface;

/**
 * A dialog button listener that calls the number given at construction through
 * DeviceUtil.callNumber, whichever button it is attached to.
 */
final class CallNumberClickListener implements DialogInterface.OnClickListener {
    final String number;

    CallNumberClickListener(String number) {
        this.number = number;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeviceUtil.callNumber(number);
    }
}
