/*
 * Handles the fallback tracking response started by ExpressQueryRequest.startFallback. It runs the
 * same find-or-create, update and persist steps as ExpressQueryHandler, but reads this service's
 * fields: a boolean success, companytype and reason. It always reports to the request, never
 * chains further, and adds useBack to each message so the receiver can tell which service
 * answered. Its onFinish completes the request that ExpressQueryHandler left open.
 */
package com.dalvelix.express.common.d;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Message;

import com.dalvelix.express.App;
import com.dalvelix.express.common.c.ExpressDatabase;
import com.dalvelix.express.common.company.ExpressItem;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.ui.LoadingDialog;

import org.apache.http.Header;
import org.json.JSONObject;

class FallbackQueryHandler extends BaseResponseHandler {
	final ExpressQueryRequest request;

	FallbackQueryHandler(ExpressQueryRequest request) {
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
			// getBoolean throws when success is absent or not a boolean, which leads to the catch
			// block and status 2.
			boolean isSuc = json.getBoolean("success");
			if (isSuc) {

				String code = json.getString("nu");
				String company = json.getString("companytype");
				// Example: companytype abc and nu 123 give abc123, so an item created by the
				// primary handler is found again only when the company strings match.
				String key = company + code;
				ExpressItem item = App.getInstance().orderRepository.findByKey(key);
				
				boolean isNew = item == null;
				if (isNew) {
					item = ExpressItem.createNow(code, company);
					ExpressManager.getInstance().addItem(item);
					ExpressManager.getInstance().dirty = true;
				}
				// A change writes every column through storeOrder; otherwise only updateTime is
				// written through writeOrder.
				boolean isChange = item.updateFromJsonNow(r);
				
				if (isChange)
					ExpressManager.getInstance().changed = true;
				
				if (isChange) {
					ExpressDatabase.getInstance().storeOrder(item,isNew);
				} else {
					ContentValues values = new ContentValues();
					values.put("updateTime", item.getUpdateTime());
					ExpressDatabase.getInstance().writeOrder( item, values,isNew);
				}
				
				data.putBoolean("isSuc", true);
				data.putString("orderId", item.getKey());
				
			} else {
				// status stays 1 for a readable rejection, and isSuc false with reason in msg
				// marks it.
				String message = json.getString("reason");
				data.putBoolean("isSuc", false);
				data.putString("msg", message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			App.showToast(e.getMessage());
			App.logDebug(e.toString());
			status = 2;
		}

		data.putInt("status", status);
		data.putBoolean("useBack", true);
		msg.setData(data);

		// sendResult uses the handler stored by the primary query's start, since startFallback
		// does not reset it.
		request.sendResult(msg);
	}

	@Override
	public void handleFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

		Message msg = new Message();
		Bundle data = new Bundle();
		data.putByteArray("result", responseBody);
		data.putString("params", request.params);
		data.putInt("status", 2);
		data.putBoolean("useBack", true);
		msg.setData(data);
		request.sendResult(msg);

	}

	@Override
	public void onFinish() {
		super.onFinish();
		// Ends the whole query: it marks the request finished and dismisses the loading dialog
		// that the primary handler left open.
		request.finished = true;
		LoadingDialog.dismiss();
	}
}
