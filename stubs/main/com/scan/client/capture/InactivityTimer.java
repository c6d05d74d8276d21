package com.scan.client.capture;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Replacement for the barcode-scanner client, which no registry serves: finishes the scanner after
 * five minutes without a scan while it is in front.
 */
public class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    public InactivityTimer(final Activity activity) {
        finisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
    }

    public void onActivity() {
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    public void resume() {
        onActivity();
    }

    public void pause() {
        handler.removeCallbacks(finisher);
    }

    public void shutdown() {
        pause();
    }
}
