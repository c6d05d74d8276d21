/*
 * Reuses the company list screen and replaces its item tap. The tapped company is read from the
 * list's adapter and returned to the caller with result code 1 and its code under the extra
 * company, and then the picker closes.
 */
package com.dalvelix.express.module.select;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalvelix.express.common.company.ExpressCompany;
import com.dalvelix.express.module.company.CompanyActivity;

/**
 * The company picker that InputActivity opens: the company list, where a tap answers result code 1
 * with the company's code as the extra "company".
 */
public class SelectActivity extends CompanyActivity {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read through the adapter, so the row maps to whatever the adapter shows at that
        // position.
        ExpressCompany company = (ExpressCompany) parent.getAdapter().getItem(position);
        setResult(1, new Intent().putExtra("company", company.code));
        finish();
    }
}
