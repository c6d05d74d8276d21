/*
 * Spinner selection handler that passes the chosen position to the IndexActivity's switchFragment,
 * with true as the second argument; a cleared selection does nothing.
 */
package com.dalvelix.express.module.index;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final IndexActivity activity;

    ItemSelectedListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        activity.switchFragment(i, true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
