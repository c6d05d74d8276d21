/*
 * Dialog button handler that dials the phone number of the company it was built with, through
 * DeviceUtil.callNumber; the dialog and the button index are ignored.
 */
package com.dalvelix.express.module.company;

import android.content.DialogInterface;

import com.dalvelix.express.common.company.ExpressCompany;
import com.dalvelix.express.common.util.DeviceUtil;

class CallClickListener implements DialogInterface.OnClickListener {

    private final CompanyActivity activity;

    private final ExpressCompany company;

    CallClickListener(CompanyActivity activity, ExpressCompany company) {
        this.activity = activity;
        this.company = company;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeviceUtil.callNumber(company.phone);
    }
}
