/*
 * Adapts the async HTTP library's callbacks for the request classes. It logs each response body or
 * error message, then forwards the call to the abstract handleSuccess or handleFailure. Each
 * subclass here also overrides onFinish to mark its request finished.
 */
package com.dalvelix.express.common.d;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalvelix.express.App;

import org.apache.http.Header;

public abstract class BaseResponseHandler extends AsyncHttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// The body is decoded with the platform default charset only for this log line; subclasses
		// decode it again themselves.
		App.logDebug("Suc  :  "+new String(responseBody));
		handleSuccess(statusCode, headers, responseBody);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// The error is logged before delegating, and subclasses receive the same Throwable
		// unchanged.
		App.logDebug("error : "+error.getMessage());
		handleFailure(statusCode, headers, responseBody, error);
	
	}
	
	@Override
	public void onFinish() {
		super.onFinish();
	}
	
	abstract public void handleSuccess(int statusCode, Header[] headers, byte[] responseBody);

	abstract public void handleFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
