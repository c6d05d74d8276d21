/*
 * Handles the positive button of the safety dialog built by TimeChecker. It dispatches the action
 * code stored under confirmCode in the shared config, then schedules the delayed exit.
 */
package com.dalvelix.express.common.util;

import android.content.DialogInterface;

import com.dalvelix.express.thirdparty.ActionDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final TimeChecker owner;
	final JSONObject config;

	ConfirmClickListener(TimeChecker owner, JSONObject config) {
		this.owner = owner;
		this.config = config;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			ActionDispatcher.dispatch(this.config.getInt("confirmCode"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs even when the code lookup fails, so the exit is scheduled regardless of the
		// dispatch.
		this.owner.scheduleRestart();
	}
}
