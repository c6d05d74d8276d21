package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the push SDK, which can't be had here: no push service, so no registration id.
 */
public class PushAgent {

    private static PushAgent instance;

    public static PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    /**
     * Registers nothing, unlike the SDK's enable, which starts push registration.
     */
    public void enable() {
    }

    public String getRegistrationId() {
        return "";
    }
}
