/*
 * Starts a company-detection GET whose result reaches the caller's Handler through
 * CompanyQueryHandler.
 */
package com.dalvelix.express.common.d;

import android.os.Handler;

import com.dalvelix.express.common.constant.AppConstants;
import com.dalvelix.express.common.util.HttpClientHelper;

public class CompanyQueryRequest extends BaseRequest {

	/**
	 * Uses code itself as the URL, while the other constructor formats it into
	 * AppConstants.companyQueryUrl; the order of the arguments selects which one runs.
	 */
	public CompanyQueryRequest(Handler handler, String code) {
		start(code, handler);
	}

	public CompanyQueryRequest(String code,Handler handler) {
		start(String.format(AppConstants.companyQueryUrl, code), handler);
	}

	

	/**
	 * Lets one object run another query, since start resets the finished and cancelled flags.
	 */
	public void startCompanyQuery(Handler handler, String code) {
		start(String.format(AppConstants.companyQueryUrl, code), handler);
	}

	@Override
	public void start(String url, Handler handler) {
		super.start(url, handler);
		HttpClientHelper.get(url, new CompanyQueryHandler(this));
	}

	

}
