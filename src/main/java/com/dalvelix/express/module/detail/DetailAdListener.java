/*
 * Ad callbacks for the detail banner. Each event is only logged, except a load failure, which also
 * makes the DetailActivity release the AdView and hide the ad container.
 */
package com.dalvelix.express.module.detail;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.dalvelix.express.App;

import org.json.JSONObject;

class DetailAdListener implements AdViewListener {

    private final DetailActivity activity;

    DetailAdListener(DetailActivity activity) {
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
        // Hides the ad container so no empty banner space stays on screen.
        activity.destroyAd();
    }

    @Override
    public void onAdSwitch() {
        App.logDebug("onAdSwitch");
    }
}
