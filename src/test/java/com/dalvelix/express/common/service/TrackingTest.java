/*
 * Checks the background tracking service from both ends: the settings screen that turns tracking
 * on or off and sets its interval, and the timer pass that fetches new traces and posts a
 * notification. SyncService's private timerRunning and intervalMs fields are read by reflection to
 * see how each saved setting affects the timer. Robolectric builds the service and the activity.
 * The main looper is idled wherever a posted callback has to run before the next check.
 */
package com.dalvelix.express.common.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.Switch;

import com.dalvelix.express.App;
import com.dalvelix.express.AppTestCase;
import com.dalvelix.express.R;
import com.dalvelix.express.common.c.ExpressDatabase;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.settings.TraceSetting;
import com.dalvelix.express.module.setting.TraceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackingTest extends AppTestCase {

    /**
     * Reads a private field of the service by name. A missing or unreadable field becomes an
     * AssertionError, so the test fails without callers having to handle a checked exception.
     */
    private static Object field(SyncService service, String name) {
        try {
            Field field = SyncService.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean isChecked(TraceActivity trace, int id) {
        return ((Switch) trace.findViewById(id)).isChecked();
    }

    @Test
    public void trackingSettings() {
        // A freshly created service has its timer running.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        assertEquals(true, field(service, "timerRunning"));
        ActivityController<TraceActivity> controller = Robolectric.buildActivity(TraceActivity.class).setup();
        TraceActivity trace = controller.get();

        // Clicking the tracking row is expected to leave all five switches off.
        trace.findViewById(R.id.ly_open_trace).performClick();
        for (int id : new int[]{R.id.switch_open_trace, R.id.switch_no_wifi, R.id.switch_open_notify, R.id.switch_sound, R.id.switch_vibrate}) {
            assertFalse(isChecked(trace, id));
        }
        // Tapping the sound row while notifications are off only shows a toast; the saved setting
        // read below confirms sound stays off.
        trace.findViewById(R.id.ly_sound).performClick();
        assertEquals("请先打开通知", latestToast());
        // Pausing the activity saves the setting, which the next lines read back from the
        // database.
        controller.pause();
        TraceSetting saved = ExpressDatabase.getInstance().getUserInfo().traceSetting;
        assertFalse(saved.isOpen() || saved.isUseNoWifi() || saved.isNotify() || saved.isSound() || saved.isVibrate());
        // The service stops its timer once it sees tracking off; waitFor polls because this need
        // not happen before pause returns.
        waitFor(() -> !(Boolean) field(service, "timerRunning"));

        controller.resume();
        // Turning tracking on from the screen switches notify, sound and vibrate back on, unlike
        // TraceSetting.setOpen(true) alone, which SettingsTest shows leaves them off.
        trace.findViewById(R.id.ly_open_trace).performClick();
        assertTrue(isChecked(trace, R.id.switch_open_notify) && isChecked(trace, R.id.switch_sound) && isChecked(trace, R.id.switch_vibrate));
        ((Spinner) trace.findViewById(R.id.spinner_trace)).setSelection(2);
        // Runs the spinner's pending selection callback, so the new interval is in place before
        // pause saves it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.pause();
        // Entry 2 is saved as 14400000 ms, that is 4 hours, and the service restarts its timer
        // with that interval.
        assertEquals(14400000, ExpressDatabase.getInstance().getUserInfo().traceSetting.getInterval());
        waitFor(() -> (Boolean) field(service, "timerRunning") && (Integer) field(service, "intervalMs") == 14400000);
    }

    @Test
    public void backgroundTracking() {
        // Three tracked orders; the pass below is expected to find news for the first two only.
        query("yuantong", "YT2002345678");
        query("ems", "EM4004567890");
        query("shunfeng", "SF1001234567");
        App app = App.getInstance();
        // The first recorded start of SyncService; its intent is reused to build the service
        // below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        // Boot and screen-on broadcasts each start the service again; idling the main looper
        // delivers each broadcast before its check.
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_SCREEN_ON}) {
            app.sendBroadcast(new Intent(action));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }

        // Builds the service from that intent and delivers one start command with flags 0 and
        // start id 1.
        SyncService service = Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1).get();
        // The test server's clock is moved before the pass runs.
        server.setClock(90);
        // Runs one timer tick directly on the test thread instead of waiting for the timer to
        // fire.
        service.new SyncTimerTask().run();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // waitFor polls until notification id 1000 has been posted by the pass.
        waitFor(() -> shadowOf(notifications).getNotification(1000) != null);
        Notification notification = shadowOf(notifications).getNotification(1000);
        // The title carries the count 2, and the text lists the display names of the two carriers
        // with news in the order their orders were queried; the shunfeng order is not among them.
        assertEquals("2个快递有新动态", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("圆通速递、EMS", notification.extras.getString(Notification.EXTRA_TEXT));
        // The yuantong item now holds the 3 traces fetched for it.
        assertEquals(3, ExpressManager.getInstance().findByKey("yuantongYT2002345678").getTraces().size());
        // The notify counter in the saved record reaches 1.
        waitFor(() -> ExpressDatabase.getInstance().getUserInfo().userRecord.getMonitorNotify() == 1);
    }
}
