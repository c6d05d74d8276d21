/*
 * Receives callbacks from the AdView and writes each one to the debug log. Only a failed load
 * changes the screen, by calling hideAd on the held IndexActivity.
 */
package com.dalvelix.express.module.index;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.dalvelix.express.App;

import org.json.JSONObject;

class AdListener implements AdViewListener {
    /**
     * Activity whose hideAd is called when an ad fails to load.
     */
    final IndexActivity activity;

    AdListener(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdReady(AdView adView) {
        App.logDebug("onAdReady");
    }

    @Override
    public void onAdShow(JSONObject info) {
        App.logDebug("onAdShow" + info.toString());
    }

    @Override
    public void onAdClick(JSONObject info) {
        App.logDebug("onAdReady" + info);
    }

    @Override
    public void onAdFailed(String reason) {
        App.logDebug("onAdFailed : " + reason);
        activity.hideAd();
    }

    @Override
    public void onAdSwitch() {
        App.logDebug("onAdSwitch");
    }
}
