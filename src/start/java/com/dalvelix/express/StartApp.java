/*
 * A Robolectric test that starts a local TrackingServer on port 18597 and points the shared HTTP
 * client's proxy at it. It launches the launcher activity and idles the main looper so the splash
 * can start the next screen. It then builds that screen, prints its class, its visible texts and
 * any showing dialog, and renders its decor view to a PNG. The server is stopped in finally,
 * whether or not a step fails, and native graphics mode is what makes the drawing produce real
 * pixels.
 */
package com.dalvelix.express;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvelix.express.common.util.HttpClientHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import trackingservice.TrackingServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a device would: through the launcher intent, with the
 * tracking service stand-in on this machine. It waits past the splash, prints the screen that
 * shows with its visible texts, and draws it to target/start-screen.png. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TrackingServer server = new TrackingServer(18597, "stubs/service/parcels.json");
        try {
            // Uses the same port as the server and is set on the shared client that every request
            // goes through, so the app's queries reach the local server.
            HttpClientHelper.getClient().setProxy("127.0.0.1", 18597);
            App app = App.getInstance();
            // A device always has an Android id; Robolectric leaves it unset.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
            // Resolved from the manifest, so the test follows whichever activity the app declares
            // as its launcher.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Two seconds of looper time let posted and delayed work on the main thread run, so
            // the splash can ask for the next screen.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // Robolectric records started intents instead of starting them, so the next screen is
            // built by hand from that intent.
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

            System.out.println("Screen: " + screen.getClass().getName());
            printTexts(screen.getWindow().getDecorView());
            // Only the most recently created dialog is checked.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }

            View root = screen.getWindow().getDecorView();
            // Sized from the decor view, which setup has already laid out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden view returns before its children, so nothing inside a gone or invisible group
        // is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text are skipped.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
