/*
 * Contact screen that shows the app version line and two rows: one opens an email compose screen
 * through a mailto URI built from a string resource, and the other opens a web profile through
 * ACTION_VIEW.
 */
package com.dalvelix.express.module.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.util.StringUtil;

public class USActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_us);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.ly_email).setOnClickListener(this);
        findViewById(R.id.ly_weibo).setOnClickListener(this);

        String versionName = App.getInstance().getVersionName();
        String versionText = StringUtil.isNullOrEmpty(versionName) ? "\u00A9 acmeapps.example"
                : "V" + versionName + " \u00A9 acmeapps.example";

        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setText(versionText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate finishes the activity; other items fall through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Both rows start implicit ACTION_VIEW intents, so the system chooses which installed app
        // handles the address.
        if(view.getId() == R.id.ly_email){
            Intent data=new Intent(Intent.ACTION_VIEW);
            data.setData(Uri.parse("mailto:"+getString(R.string.us_info_email)));
            startActivity(data);
        } else if(view.getId() == R.id.ly_weibo){
            Intent data=new Intent(Intent.ACTION_VIEW);
            data.setData(Uri.parse("http://weibo.example/u/1000000000"));
            startActivity(data);
        }
    }
}
