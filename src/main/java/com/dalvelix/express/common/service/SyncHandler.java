/*
 * Runs a monitoring pass when the service timer fires: a message with what equal to 1 calls
 * MonitorManager.runMonitor on this handler's looper thread, and any other message does nothing.
 */
package com.dalvelix.express.common.service;

import android.os.Handler;
import android.os.Message;

import com.dalvelix.express.App;

class SyncHandler extends Handler {

    final SyncService service;

    SyncHandler(SyncService syncService) {
        super();

        this.service = syncService;
    }

    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);

        if (msg.what == 1) {

            App.logDebug(System.currentTimeMillis() + "--------------- service");

            MonitorManager.getInstance().runMonitor();
        }

    }
}
