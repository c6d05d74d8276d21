/*
 * Click handler that opens InputActivity, using the held IndexActivity as the Context for the
 * Intent.
 */
package com.dalvelix.express.module.index;

import android.content.Intent;
import android.view.View;

import com.dalvelix.express.module.input.InputActivity;

class AddOrderClickListener implements View.OnClickListener {
    final IndexActivity activity;

    AddOrderClickListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, InputActivity.class));
    }
}
