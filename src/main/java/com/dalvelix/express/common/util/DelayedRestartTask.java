/*
 * Runnable that TimeChecker posts with a delay; when it runs, it calls the application's exitApp.
 */
package com.dalvelix.express.common.util;

import com.dalvelix.express.App;

class DelayedRestartTask implements Runnable {
	final TimeChecker owner;

	DelayedRestartTask(TimeChecker owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		App.getInstance().exitApp();
	}
}
