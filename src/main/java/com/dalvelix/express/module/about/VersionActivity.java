/*
 * Fills the help layout's tv_info with the version name once the base onCreate has inflated the
 * layout. The text is txt_version_name with the name filled in, and the name is empty when the
 * package can't be read.
 */
package com.dalvelix.express.module.about;

import android.os.Bundle;
import android.widget.TextView;

import com.dalvelix.express.App;
import com.dalvelix.express.R;

/**
 * Shows the version name, on the help screen's layout.
 */
public class VersionActivity extends HelpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView info = (TextView) findViewById(R.id.tv_info);
        info.setText(String.format(getString(R.string.txt_version_name), App.getInstance().getVersionName()));
    }
}
