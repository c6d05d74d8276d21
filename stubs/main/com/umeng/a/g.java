package com.umeng.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

/**
 * Stand-in for the analytics SDK, which can't be had here: it keeps the session calls and events
 * in memory until flush, and sends nothing.
 */
public class g {

    private static final ArrayList<String> pending = new ArrayList<>();

    /** Session pause. */
    public static void a(Context context) {
        pending.add("pause " + context.getClass().getSimpleName());
    }

    /** Session resume. */
    public static void b(Context context) {
        pending.add("resume " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params, int value) {
        pending.add(eventId + " " + params + " " + value);
    }

    public static void flush(Context context) {
        pending.clear();
    }
}
