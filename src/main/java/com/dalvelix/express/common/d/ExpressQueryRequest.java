/*
 * Runs a tracking query against a primary URL and, if that service rejects it, against a fallback
 * URL; both handlers report to the same Handler. query resets useFallback and sets fallbackUrl,
 * both of which ExpressQueryHandler reads, while calling start alone leaves them as they were.
 */
package com.dalvelix.express.common.d;

import android.os.Handler;

import com.dalvelix.express.App;
import com.dalvelix.express.common.constant.AppConstants;
import com.dalvelix.express.common.util.HttpClientHelper;

public class ExpressQueryRequest extends BaseRequest {
	
	boolean useFallback = false;
	String fallbackUrl;
	
	/**
	 * Math.random() fills a third format slot, so each call builds a different URL.
	 */
	public static String buildQueryUrl(String com, String code) {
		return String.format(AppConstants.orderQueryUrl, com, code, Math.random());
	}
	
	public static String buildFallbackUrl(String com, String code) {
		// The fallback format takes the number before the company, the reverse of buildQueryUrl.
		return String.format(AppConstants.fallbackQueryUrl, code, com);
	}

	/**
	 * fallbackUrl is prepared before the request starts because the primary handler may need it as
	 * soon as a reply arrives.
	 */
	public void query(String com, String code, Handler handler) {
		String url = buildQueryUrl(com, code);
		fallbackUrl = buildFallbackUrl(com, code);
		useFallback = false;
		start(url, handler);
	}

	@Override
	public void start(String url, Handler handler) {
		super.start(url, handler);
		HttpClientHelper.getClient().addHeader("Referer", "http://www.kuaidi100.com");
		HttpClientHelper.get(url, new ExpressQueryHandler(this, handler));
	}

	// Used when the primary query reports a failure
	public void startFallback(String url, Handler handler) {
		// Does not call BaseRequest.start, so the finished, cancelled and handler state set up by
		// the primary query carry over to the fallback.
		App.logDebug(url);
		HttpClientHelper.getClient().addHeader("Referer", "http://www.kuaidi.com");
		HttpClientHelper.get(url, new FallbackQueryHandler(this));
	}
}
