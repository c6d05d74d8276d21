/*
 * Receives the result message for one tracking request and moves MonitorManager on to the next
 * order. When the bundle has status 1 and both isSuc and isChange are true, the order named by
 * orderId is looked up among the active orders and added to the changed list. processNext is then
 * called in every case, so each response advances the queue, even a failed one or one with another
 * status.
 */
package com.dalvelix.express.common.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalvelix.express.App;
import com.dalvelix.express.common.company.ExpressItem;

class MonitorHandler extends Handler {

    final MonitorManager monitor;

    MonitorHandler(MonitorManager monitorManager) {
        super();

        this.monitor = monitorManager;
    }

    @Override
    public void handleMessage(Message msg) {

        Bundle bundle = msg.getData();
        int status = bundle.getInt("status");
        if (status == 1) {
            //-请求的返回结果
            boolean isSuc = bundle.getBoolean("isSuc");
            boolean isChange = false;
            if (isSuc) {
                isChange = bundle.getBoolean("isChange");
                if (isChange) {
                    String orderKey = bundle.getString("orderId");
                    ExpressItem order = monitor.findActiveOrder(orderKey);
                    monitor.changedOrders.add(order);
                }
            }
            App.logDebug(this.monitor.trackRequest.params + "isSuc : " + isSuc + "  isChange:" + isChange);
        }

        //-Run next monitor item.
        monitor.processNext();

        super.handleMessage(msg);
    }
}
