/*
 * Interprets a company-detection response for CompanyQueryRequest and reports it to the request's
 * Handler. The Bundle holds the raw bytes, the request params and an integer status. Status 1
 * means the first suggested company is known to CompanyManager, and the company and code are
 * added. Status 2 means an unknown company, malformed JSON or a network failure. Status 0 means
 * the response listed no companies.
 */
package com.dalvelix.express.common.d;

import android.os.Bundle;
import android.os.Message;

import com.dalvelix.express.common.company.CompanyManager;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CompanyQueryHandler extends BaseResponseHandler {
	final CompanyQueryRequest owner;

	CompanyQueryHandler(CompanyQueryRequest owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleSuccess(int statusCode, Header[] headers, byte[] responseBody) {

		// Stays 0 when the auto array is empty, as for a body of {"auto":[]}.
		int status = 0;

		Message msg = new Message();
		Bundle data = new Bundle();
		data.putByteArray("result", responseBody);
		data.putString("params", owner.params);

		try {
			String r = new String(responseBody);
			JSONObject json = new JSONObject(r);
			JSONArray auto = json.getJSONArray("auto");

			if (auto.length() > 0) {

				// Only the first entry counts. Example: for
				// {"auto":[{"comCode":"x"}],"num":"123"}, the company is x and the code is 123,
				// reported only if CompanyManager knows x.
				String company = auto.getJSONObject(0).getString("comCode");
				String code = json.getString("num");

				// Only report companies that the app knows about
				if (CompanyManager.getInstance().findCompany(company) != null) {
					status = 1;
					data.putString("company", company);
					data.putString("code", code);
				}else{
					status=2;
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			status = 2;
		}
		
		data.putInt("status", status);
		msg.setData(data);
		owner.sendResult(msg);

	}

	@Override
	public void handleFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

		Message msg = new Message();
		Bundle data = new Bundle();
		data.putByteArray("result", responseBody);
		data.putInt("status", 2);
		data.putString("params", owner.params);
		msg.setData(data);
		owner.sendResult(msg);
		
	}
	
	/**
	 * Runs after either success or failure, so finished is set whatever the outcome, after the
	 * result has already been sent.
	 */
	@Override
	public void onFinish() {
		super.onFinish();
		owner.finished = true;	
	}
}
