/*
 * A lazily created single hub whose three managers are built along with it, so every caller of
 * current() shares the same SdkManager, AdManager and PointsManager.
 */
package com.dalvelix.express.thirdparty;

/**
 * Holds the app's links to the outside services: analytics and online config, ads and points.
 */
public class ModuleHub {

    private static ModuleHub current;

    public final SdkManager sdkManager = new SdkManager();
    public final AdManager adManager = new AdManager();
    public final PointsManager pointsManager = new PointsManager();

    public static ModuleHub current() {
        if (current == null) {
            current = new ModuleHub();
        }
        return current;
    }
}
