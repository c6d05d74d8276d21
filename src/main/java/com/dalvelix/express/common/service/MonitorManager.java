/*
 * Checks each ongoing shipment for tracking changes, one request at a time, and notifies the user
 * when any changed. runMonitor rejects the pass if one is already running, if there is no network
 * or if the trace settings forbid it, and otherwise startSync loads the ongoing items into a
 * pending queue. processNext takes the head of the queue, moves it to activeOrders and sends its
 * query, and MonitorHandler calls processNext again when the response arrives, so requests are
 * chained rather than sent in parallel. When the queue is empty the pass ends: running is cleared,
 * a notification may be shown and the counters are saved.
 */
package com.dalvelix.express.common.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.constant.AppConstants;
import com.dalvelix.express.common.company.ExpressItem;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.company.TraceEntry;
import com.dalvelix.express.common.settings.TraceSetting;
import com.dalvelix.express.common.settings.UserRecord;
import com.dalvelix.express.common.d.TrackRequest;
import com.dalvelix.express.common.util.NetworkHelper;
import com.dalvelix.express.module.splash.SplashActivity;

import java.util.ArrayList;

public class MonitorManager {

    private static MonitorManager instance;

    private TraceSetting syncPrefs;
    /**
     * True from just before startSync until the queue empties, so a runMonitor call during a pass
     * is counted as a failure instead of starting a second pass.
     */
    private boolean running = false;

    TrackRequest trackRequest;
    /**
     * Built with the default Handler constructor, so responses are handled on the looper of the
     * thread that first creates the manager.
     */
    private Handler responseHandler = new MonitorHandler(this);

    /**
     * Orders whose request has been sent in the current pass; findActiveOrder maps a response's
     * orderId back to its item through this list.
     */
    private ArrayList<ExpressItem> activeOrders = new ArrayList<>();
    /**
     * Queue of orders still to query, filled by startSync and consumed from the front by
     * processNext.
     */
    private ArrayList<ExpressItem> pendingOrders;

    /**
     * Filled by MonitorHandler; its size and first element decide the notification's title and
     * text.
     */
    ArrayList<ExpressItem> changedOrders = new ArrayList<>();

    public static MonitorManager getInstance() {
        if (instance == null) {
            instance = new MonitorManager();
        }

        return instance;
    }

    public void runMonitor() {

        App.logDebug("monitor");

        boolean canDoMonitor = !running && !NetworkHelper.getInstance().isDisconnected();

        this.syncPrefs = ExpressManager.getInstance().getStore().traceSetting;

        // The pass continues only if tracing is on and either mobile data is allowed or the
        // connection is not mobile; for example, tracing on, mobile data not allowed and a mobile
        // connection gives false.
        if (this.syncPrefs.isOpen() && (this.syncPrefs.isUseNoWifi() || !NetworkHelper.getInstance().isMobile())) {
        } else {
            canDoMonitor = false;
        }

        if (!canDoMonitor) {
            //-本次无法监控，记录监控异常次数
            UserRecord userRecord = ExpressManager.getInstance().getStore().userRecord;
            // Each rejected pass adds one to the persisted failure count.
            userRecord.setMonitorFail(userRecord.getMonitorFail() + 1);
            ExpressManager.getInstance().saveSelfInfo();

            return;
        }

        //-初始化数据
        this.running = true;
        this.startSync();
    }

    private void startSync() {
        this.pendingOrders = ExpressManager.getInstance().getOngoingItems();
        // The lists from the previous pass are cleared, so lookups and the notification only see
        // this pass's orders.
        this.activeOrders.clear();
        this.changedOrders.clear();
        // A fresh request object for each pass; MonitorHandler logs its params with every
        // response.
        this.trackRequest = new TrackRequest();
        this.trackRequest.delayMillis = AppConstants.LONG_DELAY_MS;
        App.logDebug("Start : " + this.pendingOrders.size());
        this.processNext();
    }

    private void sendOrderRequest(ExpressItem item) {

        // Fills the query URL with the company code, the tracking number and a random number, so
        // repeated queries of the same order produce different URLs.
        String url = String.format(AppConstants.orderQueryUrl, item.getCompany().code, item.getNumber(), Math.random());
        // The item key goes out with the request and comes back as orderId, which findActiveOrder
        // matches.
        trackRequest.startWithParams(url, responseHandler, item.getKey());
    }

    final void processNext() {

        // Called once from startSync and then once per response, so orders are queried in list
        // order; with an empty list the pass ends at once and still counts as a success.
        if (this.pendingOrders.size() > 0) {
            ExpressItem order = this.pendingOrders.remove(0);
            this.activeOrders.add(order);

            this.sendOrderRequest(order);
        } else {
            //-The end.
            UserRecord userRecord = ExpressManager.getInstance().getStore().userRecord;

            // Cleared before notifying so that the next runMonitor can start.
            this.running = false;
            if (this.changedOrders.size() > 0 && syncPrefs.isNotify()) {
                this.showNotification();

                userRecord.setMonitorNotify(userRecord.getMonitorNotify() + 1);
            }

            //-监控成功次数增加
            userRecord.setMonitorSuccess(userRecord.getMonitorSuccess() + 1);
            ExpressManager.getInstance().saveSelfInfo();

            App.logDebug("all monitor complete ------------------------------->  ----");
        }
    }

    private void showNotification() {

        int totalChanged = this.changedOrders.size();
        // Only reached when at least one order changed, so index 0 exists; this order's company
        // supplies the large icon.
        ExpressItem firstOne = this.changedOrders.get(0);

        int iconResId = App.getInstance().getCompanyIconRes(firstOne.getCompany().code);
        String title;
        String contentText;
        if (totalChanged > 1) {
            title = String.format(App.getInstance().getString(R.string.notify_title_multi_sync), totalChanged);
            // Joins each changed order's note or company name with 、 and stops once the text
            // passes 30 characters; for notes A and B it builds A、B、, and cutting the last
            // character then gives A、B.
            String names = "";
            for(ExpressItem item : this.changedOrders) {
                if (item.hasNote()) {
                    names += item.getNote();
                } else {
                    names += item.getCompany().name;
                }
                names += "、";

                if(names.length() > 30) {
                    break;
                }
            }
            contentText = names.substring(0, names.length() - 1);
        } else {
            String name;
            if (firstOne.hasNote()) {
                name = firstOne.getNote();
            } else {
                name = firstOne.getCompany().name;
            }
            title = App.getInstance().getString(R.string.notify_title_one_sync) + name;

            // The first trace entry becomes the content text; if that slot holds null, the company
            // name and the number are shown instead.
            TraceEntry last = firstOne.getTraces().get(0);
            if (null != last) {
                contentText = last.getContext();
            } else {
                contentText = firstOne.getCompany().name + " " + firstOne.getNumber();
            }

        }

        Bitmap icon = BitmapFactory.decodeResource(App.getInstance().getResources(), iconResId);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(App.getInstance().getApplicationContext());
        mBuilder.setContentTitle(title).setContentText(contentText).setTicker(title).setNumber(totalChanged);
        mBuilder.setWhen(System.currentTimeMillis());   //何时显示
        mBuilder.setLargeIcon(icon);        //这个可选。设置自定义的通知 Large Icon 通知左侧图标
        mBuilder.setSmallIcon(R.drawable.icon_notify_target_white_24);  //必须，用于显示在通知栏

        mBuilder.setAutoCancel(true);       //这个方法用来设置在点击这个消息后消息消失

        //-设置默认打开声音和振动
        if (this.syncPrefs.isSound() && this.syncPrefs.isVibrate()) {
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
        } else if(this.syncPrefs.isSound()) {
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        } else if (this.syncPrefs.isVibrate()) {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        } else {
            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        }

        Intent intent = new Intent(App.getInstance().getApplicationContext(), SplashActivity.class);
        intent.putExtra("isNotify", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // isNotify extra; tapping the notification opens the splash screen.
        PendingIntent pi = PendingIntent.getActivity(App.getInstance().getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pi);

        NotificationManager mNotifyMgr = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id makes each pass's notification replace the previous one rather than stack.
        mNotifyMgr.notify(1000, mBuilder.build());      //ID 为1000
    }

    /**
     * Linear search over the orders sent in this pass; returns null when no key matches, and key
     * must not be null because equals is called on it.
     */
    public ExpressItem findActiveOrder(String key) {
        for(ExpressItem item : this.activeOrders) {
            if (key.equals(item.getKey())) {
                return item;
            }
        }

        return null;
    }
}
