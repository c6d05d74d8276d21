/*
 * Holds the state shared by the HTTP request classes: the cancelled and finished flags, an
 * optional params string echoed back in result Bundles, and the Handler that receives the result
 * Message.
 */
package com.dalvelix.express.common.d;

import android.os.Handler;
import android.os.Message;

import com.dalvelix.express.App;

public class BaseRequest {
	public boolean cancelled = false;
	public boolean finished;
	public int delayMillis =0;
	public String params = null;
	protected Handler handler;

	public void start(String url, Handler handler) {
		finished = false;
		cancelled = false;
		this.handler = handler;
		App.logDebug(url);
	}

	/**
	 * Drops the message when cancelled and clears the handler after this one delivery attempt, so
	 * start must run again before another result can be sent.
	 */
	protected void sendResult(Message msg) {

		if (!cancelled) {
			if(delayMillis>0){
				handler.sendMessageDelayed(msg, delayMillis);
			}else{
				handler.sendMessage(msg);
			}
			
		}
		handler = null;
	}

}
