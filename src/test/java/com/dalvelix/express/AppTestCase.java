/*
 * Prepares each Robolectric test of the app. A TrackingServer on a local port answers queries for
 * the whole test class. Before every test, the static instances are nulled, the Android ID and
 * server clock are reset, and the shared HTTP client is routed through that server. Subclasses
 * drive activities with start, startIndex and startNext, which hand each started intent on to the
 * next activity, and inspect dialogs and toasts through the static helpers. waitFor is how
 * background answers get delivered: it alternates simulated main-looper time with short real
 * sleeps.
 */
package com.dalvelix.express;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvelix.express.common.company.ExpressItem;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.d.ExpressQueryRequest;

import com.dalvelix.express.common.ui.LoadingDialog;
import com.dalvelix.express.common.util.HttpClientHelper;
import com.dalvelix.express.common.util.TimeChecker;
import com.dalvelix.express.module.index.IndexActivity;
import com.dalvelix.express.module.splash.SplashActivity;
import com.dalvelix.express.common.service.MonitorManager;
import com.dalvelix.express.thirdparty.ModuleHub;
import com.offerwall.OfferWall;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import trackingservice.TrackingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the service stand-in on this machine for each test class, and the app's
 * singletons cleared before each test, since Robolectric keeps static state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    public static final int SERVICE_PORT = 18597;

    /** The Android id that a device has and that Robolectric leaves unset. */
    public static final String DEVICE_ID = "9774d56d682e549c";

    /**
     * Shared by every test of a class; startService must run first, and resetSingletons zeroes its
     * clock again before each test.
     */
    protected static TrackingServer server;

    @BeforeClass
    public static void startService() throws Exception {
        // Listens on SERVICE_PORT, the same port resetSingletons gives the HTTP client as its
        // proxy.
        server = new TrackingServer(SERVICE_PORT, "stubs/service/parcels.json");
    }

    @AfterClass
    public static void stopService() {
        server.stop();
    }

    @Before
    public void resetSingletons() throws Exception {
        // For each listed class, finds a declared field whose type is the class itself and nulls
        // it, dropping the instance an earlier test left behind. If several fields match, the last
        // one found is cleared.
        for (Class<?> type : new Class<?>[]{ModuleHub.class, TimeChecker.class, MonitorManager.class, OnlineConfigAgent.class, OfferWall.class}) {
            Field field = null;
            for (Field candidate : type.getDeclaredFields()) {
                if (candidate.getType() == type) {
                    field = candidate;
                }
            }
            field.setAccessible(true);
            field.set(null, null);
        }
        // These are cleared by field name, so a loading dialog or event-bus registrations from an
        // earlier test do not carry over.
        clear(LoadingDialog.class, "dialog");
        clear(EventBus.class, "defaultInstance");
        App.testMode = false;
        // Writes ANDROID_ID so the app reads DEVICE_ID, which AccountTest expects in the code
        // dialog and on the clipboard.
        Settings.Secure.putString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // Clock 0 is the baseline; timeAndSafetyChecks changes it to make the device time disagree
        // with the service.
        server.setClock(0);
        // The time service's host is reached through the stand-in, as through a proxy.
        HttpClientHelper.getClient().setProxy("127.0.0.1", SERVICE_PORT);
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * setup runs create, start and resume and makes the activity visible, so its views can be
     * found and clicked at once.
     */
    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Launches the app as the launcher does and waits past the splash to the home screen. */
    protected static IndexActivity startIndex() {
        SplashActivity splash = start(SplashActivity.class);
        // Two simulated seconds covers the splash delay, which LaunchTest pins between 1.9 and 2.1
        // seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return startNext(splash, IndexActivity.class);
    }

    /** Follows the intent that from started last: it must open type, which then starts. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started intent is followed
        // only once. Building with that intent passes its extras on to the new activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Queries an order through the app's own request, as a tap on a stale order does. */
    protected static ExpressItem query(String company, String number) {
        final ExpressQueryRequest request = new ExpressQueryRequest();
        // The answer is handled on a main-looper handler, so waitFor must pump the looper until
        // the request sets finished. The order is then looked up by company code plus number; for
        // example, shunfeng and SF1001234567 give the key shunfengSF1001234567.
        request.query(company, number, new Handler(Looper.getMainLooper()));
        waitFor(() -> request.finished);
        return ExpressManager.getInstance().findByKey(company + number);
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test unless a dialog exists and is still showing, so a dismissed dialog is
        // never read by mistake.
        assertTrue("no dialog shows", dialog != null && dialog.isShowing());
        return dialog;
    }

    protected static String dialogMessage() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static void clickDialogButton(int which) {
        Dialog dialog = latestDialog();
        // The app uses both the framework and the support-library AlertDialog; the cast picks
        // whichever getButton matches.
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        // Idling runs whatever the click posted, such as a dismissal or a started activity, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first in child order and returns the first EditText found, or null when the
     * tree holds none.
     */
    protected static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds, as answers from the services arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds of real time. Each round advances the main looper by 20
        // simulated milliseconds, then sleeps 5 real milliseconds so answers produced on other
        // threads can arrive.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
