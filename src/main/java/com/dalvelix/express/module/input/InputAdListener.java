/*
 * Logs the ad view's lifecycle callbacks. When an ad fails to load, it asks the input activity to
 * destroy the view and hide the ad container; every other callback only writes a debug log.
 */
package com.dalvelix.express.module.input;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.dalvelix.express.App;

import org.json.JSONObject;

class InputAdListener implements AdViewListener {

    final InputActivity activity;

    InputAdListener(InputActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onAdReady(AdView adView) {
        App.logDebug("onAdReady");
    }

    @Override
    public void onAdShow(JSONObject jsonObject) {
        App.logDebug("onAdShow" + jsonObject.toString());
    }

    @Override
    public void onAdClick(JSONObject jsonObject) {
        App.logDebug("onAdReady" + jsonObject);
    }

    @Override
    public void onAdFailed(String s) {
        App.logDebug("onAdFailed : " + s);
        activity.removeAd();
    }

    @Override
    public void onAdSwitch() {
        App.logDebug("onAdSwitch");
    }
}
