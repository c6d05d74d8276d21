/*
 * About screen with a toolbar whose up arrow finishes the activity and four tappable rows that
 * share one click handler. Three rows open HelpActivity, VersionActivity and USActivity, and the
 * remaining row is handed to ActionDispatcher.
 */
package com.dalvelix.express.module.about;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.dalvelix.express.R;
import com.dalvelix.express.thirdparty.ActionDispatcher;
import com.dalvelix.express.common.ui.AppActivity;

public class AboutActivity extends AppActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The null check covers a theme that provides no action bar; with the toolbar installed
        // just above, the up arrow is enabled here.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.ly_qq).setOnClickListener(this);
        findViewById(R.id.ly_help).setOnClickListener(this);
        findViewById(R.id.ly_version).setOnClickListener(this);
        findViewById(R.id.ly_about_us).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate, so pressing it closes this screen
        // instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Rows are matched by view id, and a tap on any other view does nothing; the meaning of
        // the action code passed to dispatch is defined by ActionDispatcher.
        if(view.getId() == R.id.ly_qq){
            ActionDispatcher.dispatch(6);
        } else if(view.getId() == R.id.ly_help){
            startActivity(new Intent(this,HelpActivity.class));
        } else if(view.getId() == R.id.ly_version){
            startActivity(new Intent(this,VersionActivity.class));
        } else if(view.getId() == R.id.ly_about_us){
            startActivity(new Intent(this,USActivity.class));
        }
    }
}
