/*
 * Routes splash ad events back to SplashActivity and logs each one. A dismissed or clicked ad goes
 * straight to the index screen, a failed one falls back to the timed skip, and a presented one
 * shows the close button.
 */
package com.dalvelix.express.module.splash;

import android.view.View;

import com.baidu.mobads.SplashAdListener;
import com.dalvelix.express.App;

class SplashAdCallback implements SplashAdListener {
	final SplashActivity activity;

	SplashAdCallback(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdDismissed() {
		App.logDebug(" ------>>>>>>  splash : onAdDismissed");
		activity.enterIndex(false);
	}

	@Override
	public void onAdFailed(String reason) {
		App.logDebug(" ------>>>>>>  splash : onAdFailed");
		activity.scheduleSkip();
	}

	@Override
	public void onAdPresent() {
		// checkAdOrSkip assigns closeAdButton before it requests the ad, so the button is set by
		// the time this runs.
		activity.closeAdButton.setVisibility(View.VISIBLE);
		App.logDebug(" ------>>>>>>  splash : onAdPresent");
	}

	@Override
	public void onAdClick() {
		App.logDebug(" ------>>>>>>  splash : onAdClick");
		activity.enterIndex(false);
	}

}
