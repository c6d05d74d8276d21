/*
 * Positive button of the time-exception dialog; it opens the wireless settings screen through
 * DeviceUtil.
 */
package com.dalvelix.express.common.util;

import android.content.DialogInterface;

class OpenNetworkSettingsListener implements DialogInterface.OnClickListener {
	final TimeChecker owner;

	OpenNetworkSettingsListener(TimeChecker owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DeviceUtil.openWirelessSettings();
	}
}
