package com.dalvelix.express.module.interaction;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.dalvelix.express.R;
import com.dalvelix.express.common.ui.AppActivity;
import com.dalvelix.express.thirdparty.ModuleHub;

/**
 * Leads to the feedback and to rating the app.
 */
public class InteractionActivity extends AppActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interaction);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.ly_feedback).setOnClickListener(this);
        findViewById(R.id.ly_rate).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ly_feedback) {
            ModuleHub.current().sdkManager.openFeedback(this);
        } else if (view.getId() == R.id.ly_rate) {
            ModuleHub.current().sdkManager.rateApp();
        }
    }
}
