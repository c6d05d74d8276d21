/*
 * Starts the background sync service through the App singleton when the device finishes booting or
 * the screen turns on, and both broadcasts take the same path through triggerSync.
 */
package com.dalvelix.express.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvelix.express.App;

public class SyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast whose action matches neither check is ignored.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            //-开机广播
            App.logDebug("---------手机开机了----");

            triggerSync();
        }

        if("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
            //-亮屏广播
            App.logDebug("---------屏幕点亮了----");

            triggerSync();
        }
    }

    public void triggerSync() {
        App.getInstance().startSyncService();
    }
}
