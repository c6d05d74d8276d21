/*
 * Handles responses for TrackRequest, which refresh orders that are already monitored. On an OK
 * status it takes the order from MonitorManager, applies the JSON, records whether the tracking
 * data changed and when it was checked, and updates only the tracking columns of the existing row.
 * Status 1 means a parsed reply, 0 an unrecognised status value, and 2 an exception or network
 * failure. Successful Bundles also carry isChange.
 */
package com.dalvelix.express.common.d;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Message;

import com.dalvelix.express.App;
import com.dalvelix.express.common.c.ExpressDatabase;
import com.dalvelix.express.common.constant.AppConstants;
import com.dalvelix.express.common.company.ExpressItem;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.service.MonitorManager;

import org.apache.http.Header;
import org.json.JSONObject;

class TrackHandler extends BaseResponseHandler {
	final TrackRequest request;

	TrackHandler(TrackRequest request) {
		super();
		this.request = request;
	}

	@Override
	public void handleSuccess(int statusCode, Header[] headers, byte[] responseBody) {

		int status = 1;

		Message msg = new Message();
		Bundle data = new Bundle();
		data.putByteArray("result", responseBody);
		data.putString("params", request.params);

		try {
			String r = new String(responseBody);
			JSONObject json = new JSONObject(r);
			String flag = json.getString("status");
			if (flag.equals(AppConstants.RESULT_OK)) {

				String code = json.getString("nu");
				String company = json.getString("com");
				String key = company + code;

				// findActiveOrder must return an item for this key; a null throws a
				// NullPointerException on the next line, and the catch reports status 2.
				ExpressItem item = MonitorManager.getInstance().findActiveOrder(key);
				boolean isChange = item.updateFromJsonNow(r);
				if (isChange)
					ExpressManager.getInstance().changed = true;

				long current = App.getInstance().getCurrentTime();
				// isModified is overwritten on each check, so it reflects only the latest refresh,
				// and modifiedTime is set even when nothing changed.
				item.setModified(isChange);
				item.setModifiedTime(current);

				ContentValues values = new ContentValues();
				values.put("jsonStr", item.getJsonStr());
				values.put("updateTime", item.getUpdateTime());
				values.put("isModified", item.isModified() ? 1 : 0);
				values.put("modifiedTime", item.getModifiedTime());

				// isNew false makes writeOrder update the existing orderId row, and only the four
				// columns above change; with no such row, nothing is written.
				ExpressDatabase.getInstance().writeOrder(item, values, false);

				data.putBoolean("isSuc", true);
				data.putBoolean("isChange", isChange);
				data.putString("orderId", item.getKey());

			} else if (flag.equals(AppConstants.RESULT_CREATED)) {

				// RESULT_CREATED counts as a readable rejection: status 1 with isSuc false and the
				// service message.
				String message = json.getString("message");
				data.putBoolean("isSuc", false);
				data.putString("msg", message);

			} else {
				// Any other status value gives status 0, with neither isSuc nor msg set.
				status = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			App.showToast(e.getMessage());
			status = 2;
		}

		data.putInt("status", status);
		msg.setData(data);
		request.sendResult(msg);
	}

	@Override
	public void handleFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

		Message msg = new Message();
		Bundle data = new Bundle();
		data.putByteArray("result", responseBody);
		data.putString("params", request.params);
		data.putInt("status", 2);
		msg.setData(data);
		request.sendResult(msg);

	}

	@Override
	public void onFinish() {
		super.onFinish();
		request.finished = true;
	}
}
