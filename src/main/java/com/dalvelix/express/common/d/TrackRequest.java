/*
 * Starts a monitoring refresh GET for one order, and TrackHandler turns the reply into a result
 * Message for the given Handler.
 */
package com.dalvelix.express.common.d;

import android.os.Handler;

import com.dalvelix.express.common.constant.AppConstants;
import com.dalvelix.express.common.util.HttpClientHelper;

public class TrackRequest extends BaseRequest {

	/**
	 * Starts nothing; call start or startWithParams later.
	 */
	public TrackRequest() {
	}

	public TrackRequest(String company, String code, Handler handler) {
		// Builds the same primary query URL as ExpressQueryRequest.buildQueryUrl, including the
		// random value.
		start(String.format(AppConstants.orderQueryUrl, company, code, Math.random()), handler);
	}

	/**
	 * params is stored before the request starts so that TrackHandler can echo it in each result
	 * Bundle.
	 */
	public TrackRequest(String company, String code, Handler handler, String params) {
		startWithParams(String.format(AppConstants.orderQueryUrl, company, code, Math.random()), handler, params);
	}

	public TrackRequest(String url, Handler handler) {
		start(url, handler);
	}

	public void startWithParams(String url, Handler handler, String params) {
		this.params = params;
		start(url, handler);
	}

	@Override
	public void start(String url, Handler handler) {
		super.start(url, handler);
		HttpClientHelper.get(url, new TrackHandler(this));
	}

	
}
