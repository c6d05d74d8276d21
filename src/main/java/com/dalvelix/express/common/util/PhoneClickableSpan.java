/*
 * Keeps the activity and the number, so a tap can show DeviceUtil's call confirmation. That
 * confirmation carries alert_msg_call_number with the number filled in.
 */
package com.dalvelix.express.common.util;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dalvelix.express.R;

/**
 * A phone number in a trace text; a tap asks to call it.
 */
public class PhoneClickableSpan extends ClickableSpan {

    public enum PhoneSpanType {
        PHONE
    }

    private final Activity activity;
    private final String number;

    public PhoneClickableSpan(Activity activity, String number) {
        this.activity = activity;
        this.number = number;
    }

    @Override
    public void onClick(View widget) {
        DeviceUtil.confirmCall(number, String.format(activity.getString(R.string.alert_msg_call_number), number), activity);
    }
}
