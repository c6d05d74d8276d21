/*
 * Reuses HelpActivity's toolbar setup with its own layout. Taps on the feedback and rate rows go
 * to SdkManager through ModuleHub.
 */
package com.dalvelix.express.module.interaction;

import android.os.Bundle;
import android.view.View;

import com.dalvelix.express.R;
import com.dalvelix.express.module.about.HelpActivity;
import com.dalvelix.express.thirdparty.ModuleHub;

/**
 * Leads to the feedback and to rating the app.
 */
public class InteractionActivity extends HelpActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both rows live in activity_interaction, which HelpActivity.onCreate has already inflated
        // through getLayoutId.
        findViewById(R.id.ly_feedback).setOnClickListener(this);
        findViewById(R.id.ly_rate).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_interaction;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ly_feedback) {
            // Feedback opens from this activity; rating starts the market page from the
            // application context.
            ModuleHub.current().sdkManager.openFeedback(this);
        } else if (view.getId() == R.id.ly_rate) {
            ModuleHub.current().sdkManager.rateApp();
        }
    }
}
