/*
 * Handles an order query's result message on its Looper's thread. It reads the order key and the
 * status from the message's Bundle, opens the detail view through the fragment's gotoDetail, and
 * reports a success or failure event to the SDK manager. Status 1 also adds one to the user's
 * query count. Any other status is reported as having no network, and a failure Bundle is built
 * for the detail view.
 */
package com.dalvelix.express.module.index;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.company.ExpressItem;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.settings.UserRecord;
import com.dalvelix.express.thirdparty.ModuleHub;

import java.util.HashMap;

class QueryResultHandler extends Handler {
    final IndexActivity.PlaceholderFragment fragment;

    QueryResultHandler(IndexActivity.PlaceholderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {

        Bundle msgData = msg.getData();
        String orderId = msgData.getString("params");
        ExpressItem item = ExpressManager.getInstance().findByKey(orderId);

        HashMap<String, String> map = new HashMap<>();
        // "useBack" is optional and a missing key counts as false, so the api tag is "100" unless
        // the flag is present and true.
        boolean isUsingBackup = msgData.containsKey("useBack") && msgData.getBoolean("useBack");
        map.put("api", isUsingBackup ? "kd" : "100");

        int status = msgData.getInt("status"); // return 1 means success;

        // Status 1 adds to the count whatever isSuc says. isSuc then chooses between query_suc,
        // tagged with the company code, and query_fail, tagged with the message.
        if (status == 1) {
            fragment.gotoDetail(msgData);
            UserRecord record = ExpressManager.getInstance().getStore().userRecord;
            record.setQueryCount(record.getQueryCount() + 1);
            if (msgData.getBoolean("isSuc")) {
                map.put("company", item.getCompany().code);
                ModuleHub.current().sdkManager.onEvent(fragment.hostActivity, "query_suc", map);

            } else {
                map.put("reason", msgData.getString("msg"));
                ModuleHub.current().sdkManager.onEvent(fragment.hostActivity, "query_fail", map);
            }

        } else {
            // A new Bundle carries the keys of a failed result: params, isSuc set to false, and
            // msg set to the no-network text.
            Bundle bd = new Bundle();
            bd.putString("params", orderId);
            bd.putBoolean("isSuc", false);
            String reason = App.getInstance().getString(R.string.txt_reason_no_net);
            bd.putString("msg", reason);
            fragment.gotoDetail(bd);
            map.put("reason", reason);
            ModuleHub.current().sdkManager.onEvent(fragment.hostActivity, "query_fail", map);
        }

        super.handleMessage(msg);
    }
}
