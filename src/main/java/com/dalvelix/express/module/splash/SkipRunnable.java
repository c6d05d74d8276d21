/*
 * Posted by SplashActivity.scheduleSkip; when run, it leaves for the index screen through
 * enterIndex(true).
 */
package com.dalvelix.express.module.splash;

class SkipRunnable implements Runnable {
	final SplashActivity activity;

	SkipRunnable(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.enterIndex(true);
	}
}
