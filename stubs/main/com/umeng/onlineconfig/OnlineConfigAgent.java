package com.umeng.onlineconfig;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the online config SDK, which can't be had here: it holds no value unless a test's
 * own call sets one, and answers "" for any other key.
 */
public class OnlineConfigAgent {

    private static OnlineConfigAgent instance;
    private final HashMap<String, String> params = new HashMap<>();

    public static OnlineConfigAgent getInstance() {
        if (instance == null) {
            instance = new OnlineConfigAgent();
        }
        return instance;
    }

    /**
     * Fetches nothing, unlike the SDK, which downloads the online parameters here.
     */
    public void updateOnlineConfig(Context context) {
    }

    public String getConfigParams(Context context, String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    /** For tests only: what the online config would have sent. */
    public void setConfigParam(String key, String value) {
        params.put(key, value);
    }
}
