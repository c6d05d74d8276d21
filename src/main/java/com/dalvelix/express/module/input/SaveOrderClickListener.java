/*
 * Saves the failed order when the user confirms the failure dialog. The key is the selected
 * company code plus the tracking number, both read from the activity at the moment of the press. A
 * new item with the note is added to ExpressManager, marked dirty, stored in the database, logged
 * as add_order and confirmed with a toast.
 */
package com.dalvelix.express.module.input;

import android.content.DialogInterface;

import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.company.ExpressItem;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.c.ExpressDatabase;
import com.dalvelix.express.thirdparty.ModuleHub;

import java.util.HashMap;

class SaveOrderClickListener implements DialogInterface.OnClickListener {

    final InputActivity activity;
    final String note;

    SaveOrderClickListener(InputActivity activity, String orderNote) {
        this.activity = activity;
        // The note was captured when the dialog was built.
        this.note = orderNote;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String key = activity.selectedCompany.code + activity.trackingCode;
        ExpressManager manager = ExpressManager.getInstance();
        ExpressItem existItem = manager.findByKey(key);
        // An order that already exists is neither updated nor reported, so its note stays as it
        // was.
        if (existItem == null) {
            ExpressItem newItem = ExpressItem.createNow(activity.trackingCode, activity.selectedCompany.code);
            newItem.setNote(note);
            manager.addItem(newItem);
            manager.dirty = true;
            ExpressDatabase.getInstance()
                    .storeOrder(newItem, true);
            HashMap<String, String> param = new HashMap<>();
            param.put("company", activity.selectedCompany.code);
            ModuleHub.current()
                    .sdkManager
                    .onEvent(activity, "add_order", param);

            App.showToast(activity.getString(R.string.tips_save_suc));
        }
    }
}
