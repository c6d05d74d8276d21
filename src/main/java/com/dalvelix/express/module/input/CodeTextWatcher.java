/*
 * Reacts to each edit of the tracking number field by storing the trimmed text in the input
 * activity. At 7 or more characters it starts a company lookup; shorter text clears the chosen
 * company and its label.
 */
package com.dalvelix.express.module.input;

import android.text.Editable;
import android.text.TextWatcher;

class CodeTextWatcher implements TextWatcher {

    final InputActivity activity;

    CodeTextWatcher(InputActivity activity) {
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

        activity.trackingCode = activity.codeInput.getText().toString().trim();
        if (activity.trackingCode.length() >= 7) {
            activity.lookupCompany(activity.trackingCode);
        } else {
            activity.selectedCompany = null;
            // Clearing the label also fires CompanyTextWatcher, which clears selectedCompany
            // again.
            activity.companyView.setText("");
        }
    }

}
