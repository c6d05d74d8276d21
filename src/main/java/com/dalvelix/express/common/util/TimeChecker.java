/*
 * Runs two startup checks on an Activity: an account-expiry check against network time, and a
 * safety check driven by a JSON config. setConfig must be called before checkSafety, which parses
 * configJson and reads enabled. When the native check returns 0, a non-cancelable dialog shows up
 * to three buttons whose listeners dispatch action codes and then call scheduleRestart, which
 * exits the app after a delay. The time response handlers call back into handleAccountTimeFailure
 * or showTimeException, and both of those report an analytics event through reportStatus.
 */
package com.dalvelix.express.common.util;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.thirdparty.ModuleHub;
import com.dalvelix.express.module.account.AccountActivity;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeChecker {

	private static TimeChecker instance = null;

	public static TimeChecker getInstance() {
		if (instance == null) {
			instance = new TimeChecker();
		}
		return instance;
	}

	private boolean enabled = true;
	private String configJson;

	public void setConfig(String json) {
		if (StringUtil.isNullOrEmpty(json)) {
			// Empty input falls back to a built-in config with the check turned on. Its cancelCode
			// is negative, so that config shows no neutral button.
			json = "{\"open\":true,\"msg\":\"这个软件貌似不是官方版本,请联系QQ群：123456789\",\"confirm\":\"下载正版\",\"confirmCode\":2,\"cancel\":\"取消\",\"cancelCode\":-1,\"thr\":\"加QQ群\",\"thrCode\":6}";
		}
		this.configJson = json;
		try {
			JSONObject job = new JSONObject(json);
			// A JSON error leaves enabled unchanged while configJson still holds the text, so
			// checkSafety later fails to parse it and schedules the exit.
			enabled = job.getBoolean("open");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void checkSafety(final Activity activity) {
		// Runs first, whether or not the safety check is enabled.
		checkTime(activity);
		if (enabled) {
			int code = NativeBridge.getInstance().checkSafe();
			if (code == 0) {
				try {
					final JSONObject job = new JSONObject(configJson);
					AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false).setTitle(activity.getString(R.string.alert_title_alert))
							.setMessage(job.getString("msg"));
					builder.setPositiveButton(job.getString("confirm"), new ConfirmClickListener(this, job));
					// A negative code hides the matching button, so the dialog shows one, two or
					// three buttons.
					if (job.getInt("cancelCode") >= 0) {
						builder.setNeutralButton(job.getString("cancel"), new CancelClickListener(this, job));
					}
					if (job.getInt("thrCode") >= 0) {
						builder.setNegativeButton(job.getString("thr"), new JoinGroupClickListener(this, job));
					}
					builder.show();
				} catch (JSONException e) {
					e.printStackTrace();
					// A config that fails to parse still schedules the exit.
					scheduleRestart();
				}
			}
			// 上传用户代码
			HashMap<String, String> params = new HashMap<String, String>();
			// Reported whether or not the dialog was shown, with the native code sent as text.
			params.put("code", code + "");
			params.put("queryCount", ExpressManager.getInstance().getStore().userRecord.getQueryCount() + "");
			params.put("isFirst", App.firstRun + "");
			ModuleHub.current().sdkManager.onEvent(activity, "safe_check", params);
		}
	}

	final void scheduleRestart() {
		// Delays the exit by 500000 ms, which is 8 minutes 20 seconds. new Handler() binds to the
		// calling thread's looper, so this must run on a looper thread such as the main thread,
		// where the dialog listeners run.
		new Handler().postDelayed(new DelayedRestartTask(this), 500000L);
	}

	public void checkTime(Activity activity) {
		if (ExpressManager.getInstance().getStore().accountSetting.isExpired()) {
			fetchServerTime(activity);
		}
	}

	public void fetchServerTime(Activity activity) {
		// Sets the Referer on the shared client before the request; the response handler's
		// onFinish sets it back.
		HttpClientHelper.getClient().addHeader("Referer", "http://bjtime.cn/");
		HttpClientHelper.get("http://bjtime.cn/header11.asp", new TimeSyncResponseHandler(this, activity));
	}

	final void handleAccountTimeFailure(Activity activity) {
		App.showToast(activity.getString(R.string.tips_excetion_time_account_fail));
		// Resets the account to zero values and saves it, so the change persists.
		ExpressManager.getInstance().getStore().accountSetting.updateAccount(0, 0L);
		ExpressManager.getInstance().saveAccountSettings();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("isAlert", "false");
		reportStatus(activity, params);
	}

	public void fetchServerTimeQuietly(Activity activity) {
		HttpClientHelper.getClient().addHeader("Referer", "http://bjtime.cn/");
		HttpClientHelper.get("http://bjtime.cn/header11.asp", new TimeVerifyResponseHandler(this, activity));
	}

	final void showTimeException(long serverTime, long localTime, Activity activity) {
		((AccountActivity) activity).isExceptionTime = true;
		String serverDateStr = DeviceUtil.formatDate(new Date(serverTime));
		String localDateStr = DeviceUtil.formatDate(new Date(localTime));
		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.alert_title_alert))
				.setMessage(String.format(activity.getString(R.string.alert_msg_time_exception), localDateStr, serverDateStr))
				.setPositiveButton(activity.getString(R.string.alert_btn_set_time), new OpenNetworkSettingsListener(this))
				.setNegativeButton(App.getInstance().getString(R.string.alert_btn_cancel), null).setCancelable(false).show();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("isAlert", "true");
		reportStatus(activity, params);
	}

	private void reportStatus(Activity activity, HashMap<String, String> params) {
		// Adds expiry status, message token and Android ID to the caller's params before sending
		// the event.
		params.put("isAccount", String.valueOf(ExpressManager.getInstance().getStore().accountSetting.isExpired()));
		params.put("megtoken", ModuleHub.current().sdkManager.getMessageToken());
		params.put("deviceId", DeviceUtil.getAndroidId());
		ModuleHub.current().sdkManager.onEvent(activity, "time_outline", params);
	}
}
