/*
 * Handles the reply to one order query for the input activity. It is built per query and holds
 * whether the order was already saved and the company code. Status 1 with isSuc opens the detail
 * screen, increments the user's query count and logs add_order for new orders and query_suc.
 * Status 1 without isSuc shows the server's message, and any other status shows the no-network
 * reason through showQueryFailure.
 */
package com.dalvelix.express.module.input;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalvelix.express.R;
import com.dalvelix.express.common.company.ExpressItem;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.settings.UserRecord;
import com.dalvelix.express.thirdparty.ModuleHub;

import java.util.HashMap;

/**
 * 运单查询结果处理
 */
class QueryResultHandler extends Handler {

    final InputActivity activity;
    final boolean isNewOrder;
    final String companyCode;

    QueryResultHandler(InputActivity activity, boolean isNewOrder, String companyCode) {
        this.activity = activity;
        this.isNewOrder = isNewOrder;
        this.companyCode = companyCode;
    }

    @Override
    public void handleMessage(Message message) {
        Bundle orderData = message.getData();

        if (orderData.getInt("status") == 1) {
            if (orderData.getBoolean("isSuc")) {
                String primaryKey = orderData.getString("orderId");
                // The order is looked up by the orderId in the reply, so it must already be stored
                // when this message arrives.
                ExpressItem item = ExpressManager.getInstance().findByKey(primaryKey);
                activity.openDetail(item, orderData);
                UserRecord userRecord = ExpressManager.getInstance().getStore().userRecord;
                userRecord.setQueryCount(userRecord.getQueryCount() + 1);

                // isNewOrder was taken before the query ran, so add_order marks an order that was
                // not saved before.
                if (isNewOrder) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("company", companyCode);
                    ModuleHub.current()
                            .sdkManager
                            .onEvent(activity, "add_order", param);
                }

                HashMap<String, String> param = new HashMap<>();
                param.put("company", item.getCompany().code);
                // The api value is "kd" when the reply sets useBack to true, and "100" otherwise,
                // including when useBack is absent.
                String api = orderData.containsKey("useBack") && orderData.getBoolean("useBack") ? "kd" : "100";
                param.put("api", api);
                ModuleHub.current()
                        .sdkManager
                        .onEvent(activity, "query_suc", param);
            } else {
                String serverMsg = orderData.getString("msg");
                activity.showQueryFailure(serverMsg);
            }
        } else {
            activity.showQueryFailure(activity.getString(R.string.txt_reason_no_net));
        }

        super.handleMessage(message);
    }
}
