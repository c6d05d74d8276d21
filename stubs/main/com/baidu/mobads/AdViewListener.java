package com.baidu.mobads;

import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's banner listener (see AdView).
 */
public interface AdViewListener {
    void onAdReady(AdView adView);

    void onAdShow(JSONObject info);

    void onAdClick(JSONObject info);

    void onAdFailed(String reason);

    void onAdSwitch();
}
