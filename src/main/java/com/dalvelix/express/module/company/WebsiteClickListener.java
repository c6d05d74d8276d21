/*
 * Dialog button handler for the website choice: it passes code 3, the owning CompanyActivity and
 * the company's website to ActionDispatcher.dispatch.
 */
package com.dalvelix.express.module.company;

import android.content.DialogInterface;

import com.dalvelix.express.common.company.ExpressCompany;
import com.dalvelix.express.thirdparty.ActionDispatcher;

class WebsiteClickListener implements DialogInterface.OnClickListener {

    private final CompanyActivity activity;

    private final ExpressCompany company;

    WebsiteClickListener(CompanyActivity activity, ExpressCompany company) {
        this.activity = activity;
        this.company = company;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActionDispatcher.dispatch(3, activity, company.website);
    }
}
