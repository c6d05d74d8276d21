/*
 * Builds a screen from getLayoutId() and installs its toolbar as the action bar with an up arrow,
 * which closes the screen. Subclasses change only the layout, or add to onCreate after calling
 * super.
 */
package com.dalvelix.express.module.about;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dalvelix.express.R;
import com.dalvelix.express.common.ui.AppActivity;

/**
 * Shows the help text. The other plain screens build on it.
 */
public class HelpActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the overridable getLayoutId, so a subclass's layout is already inflated when its
        // own onCreate continues.
        setContentView(getLayoutId());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The screen's layout, which holds a Toolbar with the id toolbar.
     */
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow only closes this screen and returns to whatever lies below it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
