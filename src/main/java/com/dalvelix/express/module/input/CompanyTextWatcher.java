/*
 * Watches the company label and drops the selected company whenever the label becomes empty or
 * only whitespace. query then falls back to detecting the company from the number, and non-empty
 * edits keep the selection.
 */
package com.dalvelix.express.module.input;

import android.text.Editable;
import android.text.TextWatcher;

class CompanyTextWatcher implements TextWatcher {
    final InputActivity activity;

    CompanyTextWatcher(InputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        if (activity.companyView.getText().toString().trim().length() <= 0) {
            // 清空已确定的公司
            activity.selectedCompany = null;
        }

    }

}
