/*
 * Handles the primary tracking-query response. On success it finds or creates the ExpressItem for
 * the company plus number, applies the JSON, persists the item and reports its key. On a non-OK
 * service status it sets the request's useFallback flag and hands off to the fallback query
 * instead of reporting. ExpressManager's dirty and changed flags record a new item and changed
 * tracking data. Result Bundles carry status 1 for a parsed reply or 2 for an exception or network
 * failure, plus isSuc and either orderId or msg.
 */
package com.dalvelix.express.common.d;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalvelix.express.App;
import com.dalvelix.express.common.c.ExpressDatabase;
import com.dalvelix.express.common.constant.AppConstants;
import com.dalvelix.express.common.company.ExpressItem;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.ui.LoadingDialog;

import org.apache.http.Header;
import org.json.JSONObject;

class ExpressQueryHandler extends BaseResponseHandler {
	final ExpressQueryRequest request;
	final Handler handler;

	ExpressQueryHandler(ExpressQueryRequest request, Handler handler) {
		super();
		this.request = request;
		this.handler = handler;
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
				// Example: com abc and nu 123 give key abc123, which is looked up in
				// orderRepository.
				String key = company + code;
				ExpressItem item = App.getInstance().orderRepository.findByKey(key);
				
				boolean isNew = item == null;
				if (isNew) {
					item = ExpressItem.createNow(code, company);
					ExpressManager.getInstance().addItem(item);
					ExpressManager.getInstance().dirty = true;
				}
				// isChange decides how much is persisted: a change writes every column through
				// storeOrder, and otherwise only updateTime goes through writeOrder.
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
				String message = json.getString("message");
				data.putBoolean("isSuc", false);
				data.putString("msg", message);
				// This flag is checked below, so the Bundle built here is never sent; the fallback
				// handler's reply goes to the Handler instead.
				request.useFallback = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			App.showToast(e.getMessage());
			App.logDebug(e.toString());
			status = 2;
		}

		data.putInt("status", status);
		msg.setData(data);
		
		// The fallback gets the Handler captured at construction, and BaseRequest.handler still
		// holds it because sendResult has not run yet.
		if (request.useFallback) {
			request.startFallback(request.fallbackUrl, handler);
		} else {
			request.sendResult(msg);
		}
	}

	/**
	 * A network failure is reported at once with status 2; only a non-OK service status starts the
	 * fallback.
	 */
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
		// While the fallback runs, finished stays false and the loading dialog stays up;
		// FallbackQueryHandler.onFinish does both later.
		super.onFinish();
		if (!request.useFallback) {
			request.finished = true;
			LoadingDialog.dismiss();
		}
	}
}
