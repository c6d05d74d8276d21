/*
 * Receives the network time for TimeChecker.checkTime. A 13-character body is read as a
 * millisecond count. If that count exceeds a fixed lower bound and is at or past the account's
 * expire time, the account is reset through handleAccountTimeFailure. Request failures are
 * ignored.
 */
package com.dalvelix.express.common.util;

import android.app.Activity;

import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.d.BaseResponseHandler;

import org.apache.http.Header;

class TimeSyncResponseHandler extends BaseResponseHandler {
	final TimeChecker owner;
	final Activity activity;

	TimeSyncResponseHandler(TimeChecker owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void handleSuccess(int statusCode, Header[] headers, byte[] data) {
		long validTime = Long.valueOf("1453195432000");
		String timeStr = new String(data);
		// Only a body of exactly 13 characters is considered; non-digit characters make
		// Long.valueOf throw.
		if (!StringUtil.isNullOrEmpty(timeStr) && timeStr.length() == 13) {
			Long tmp = Long.valueOf(timeStr);
			if (tmp > validTime && ExpressManager.getInstance().getStore().accountSetting.getExpireTime() <= tmp) {
				this.owner.handleAccountTimeFailure(this.activity);
			}
		}
	}

	@Override
	public void handleFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// Restores the shared client's Referer; onFinish follows both success and failure, so the
		// header is always reset.
		HttpClientHelper.getClient().addHeader("Referer", "http://www.kuaidi100.com");
	}
}
