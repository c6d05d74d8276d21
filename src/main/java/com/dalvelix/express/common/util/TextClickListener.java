package com.dalvelix.express.common.util;

import android.content.DialogInterface;

final class TextClickListener implements DialogInterface.OnClickListener {
    final String text;

    TextClickListener(String text) {
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeviceUtil.callNumber(text);
    }
}
