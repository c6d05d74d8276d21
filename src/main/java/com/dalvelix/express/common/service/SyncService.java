/*
 * Keeps a repeating Timer that starts monitoring passes in the background. The timer thread only
 * posts a message to SyncHandler, which runs MonitorManager on the handler's thread. The schedule
 * follows the trace settings: it is set in onCreate and set again when an EventBus event reports a
 * trace setting or account change. Destroying the service stops the timer and starts the service
 * again.
 */
package com.dalvelix.express.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dalvelix.express.App;
import com.dalvelix.express.common.AppEvent;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.constant.AppConstants;
import com.dalvelix.express.common.settings.UserSettings;

import java.util.Timer;
import java.util.TimerTask;

public class SyncService extends Service {

    private Timer timer;
    private boolean timerRunning;

    /**
     * intervalMs starts at one hour and timerRunning at false, so the first startTimer call always
     * schedules; the initial delay comes before the first run of every new schedule.
     */
    private int intervalMs = 60 * 60 * 1000, initialDelayMs = 30 * AppConstants.MILLIS_PER_SECOND;

    private App app;
    Handler messageHandler = new SyncHandler(this);

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only runs through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.app = (App) this.getApplication();
        this.timer = new Timer();

        UserSettings userSettings = ExpressManager.getInstance().getStore();
        // Only a positive interval starts the timer, and closed tracing stops it.
        if (userSettings.traceSetting.isOpen()) {
            int interval = userSettings.traceSetting.getInterval();
            if (interval > 0) {
                this.startTimer(interval);
            }
        } else {
            this.stopTimer();
        }

        // Once registered, EventBus delivers AppEvent to onEventBackgroundThread off the main
        // thread, which is why startTimer and stopTimer are synchronized.
        de.greenrobot.event.EventBus.getDefault().register(this);

        App.logDebug("service :  onCreate");
    }

    public void onEventBackgroundThread(AppEvent event) {

        App.logDebug("event back : " + event.getName());
        UserSettings userSettings = ExpressManager.getInstance().getStore();

        if (event.getName().equals(AppEvent.TRACE_SETTING_CHANGE) || event.getName().equals(AppEvent.ACCOUNT_CHANGE)) {
            if (userSettings.traceSetting.isOpen()) {
                int interval = userSettings.traceSetting.getInterval();
                if (interval > 0) {
                    this.startTimer(interval);
                }
            } else {
                this.stopTimer();
            }
        }
    }

    /**
     * Rescheduling is skipped when the service is destroyed, or when the stored value equals the
     * argument and a timer is live. Otherwise the old Timer is replaced.
     */
    private synchronized void startTimer(int interval) {

        // After onDestroy the timer is null, so a late event cannot schedule it again.
        if(this.timer == null || this.intervalMs == interval && this.timerRunning) {
            return;
        }


        this.intervalMs = interval;

        // A cancelled Timer accepts no new tasks, so a new one is created after the old one is
        // cancelled.
        this.timer.cancel();

        this.timer = new Timer();
        this.timer.schedule(new SyncTimerTask(), this.initialDelayMs, interval);

        this.timerRunning = true;
        App.logDebug("-------- start Timer >>>>>>>>>>>>>>>");
    }

    private synchronized void stopTimer() {
        if (this.timerRunning && this.timer != null) {
            this.timer.cancel();
            this.timerRunning = false;
        }
        App.logDebug("-------- stop Timer <<<<<<<<<<<<<<<<");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        App.logDebug("service :  onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        App.logDebug("service :  onStartCommand");

        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    class SyncTimerTask extends TimerTask {
        @Override
        public void run() {

            Message message = new Message();
            message.what = 1;
            // Runs on the Timer thread and sends what 1, the value SyncHandler checks for.
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        synchronized (this) {
            // Holding the same lock as startTimer and stopTimer means they see the null timer and
            // do nothing.
            this.timer.cancel();
            this.timer = null;
        }

        App.logDebug("service :  onDestroy");

        de.greenrobot.event.EventBus.getDefault().unregister(this);

        //-销毁后重新启动服务
        Intent intent = new Intent();
        intent.setClass(this, SyncService.class);
        // The service starts itself again after being destroyed, which gives a new instance and a
        // new schedule.
        this.startService(intent);
    }
}
