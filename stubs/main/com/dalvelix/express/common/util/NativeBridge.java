package com.dalvelix.express.common.util;

/**
 * Stand-in for the app's native security library, which can't be had here. It always refuses:
 * the safety check answers 0 (not safe), and there is no app key and no code.
 */
public class NativeBridge {

    private static NativeBridge instance;

    public static NativeBridge getInstance() {
        if (instance == null) {
            instance = new NativeBridge();
        }
        return instance;
    }

    public int checkSafe() {
        return 0;
    }

    public String getCode() {
        return "";
    }

    public String getAppKey() {
        return null;
    }
}
