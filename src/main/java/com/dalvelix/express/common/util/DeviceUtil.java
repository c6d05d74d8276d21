/*
 * Device and app helpers used from the UI: placing calls, clipboard access, service lookup, cached
 * regex patterns, unit conversion, date formatting, MD5 hashing and opening wireless settings.
 * Most helpers reach resources or system services through the App singleton, so the application
 * must be running. confirmCall either calls at once or shows a dialog whose call button goes
 * through CallNumberClickListener. callNumber falls back to copying the number and showing a toast
 * when its reflective call fails.
 */
package com.dalvelix.express.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;

import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.company.ExpressManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class DeviceUtil {

	public static void callNumber(String phoneNumber) {
		try {
			// Reaches the hidden telephony interface by reflection. Any failure here or in the
			// dial lookup, including a null result, lands in the catch and triggers the clipboard
			// fallback.
			Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[]) null);
			getITelephony.setAccessible(true);
			Object telephony = getITelephony.invoke(App.getInstance().getSystemService(Context.TELEPHONY_SERVICE), (Object[]) null);

			Method dial = telephony.getClass().getDeclaredMethod("dial", String.class);
			dial.invoke(telephony, phoneNumber);
		} catch (Exception e) {
			e.printStackTrace();
			copyToClipboard(phoneNumber);
			App.showToast(App.getInstance().getString(R.string.tips_go_call_fail_copy_num));
		}
	}

	public static void confirmCall(final String number, final String msg, Activity activity) {
		// When this setting is off, the number is called directly without asking; the confirmation
		// dialog appears only when it is on.
		if (!ExpressManager.getInstance().getStore().otherSetting.isCallEnabled()) {
			callNumber(number);
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle(App.getInstance().getString(R.string.alert_title_defult)).setMessage(msg)
					.setNegativeButton(App.getInstance().getString(R.string.alert_btn_cancel), null)
					.setPositiveButton(activity.getString(R.string.alert_btn_call), new CallNumberClickListener(number));
			dialog.show();
		}
	}

	public static boolean isServiceRunning(Context context, String serviceName) {
		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services are examined, so a service outside that list reports
		// false.
		List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(100);
		if (runningService.size() > 0) {
			for (int i = runningService.size() - 1; i >= 0; i--) {
				if (runningService.get(i) == null)
					continue;
				if (runningService.get(i).service.getClassName().equals(serviceName)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	public static void copyToClipboard(String text) {
		ClipboardManager cmb = (ClipboardManager) App.getInstance().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setPrimaryClip(ClipData.newPlainText("text", text.trim()));
	}

	public static String readClipboard(Context context) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cmb.getPrimaryClip();
		// No clip at all, or a clip whose first item has no text, yields an empty string; any text
		// found is trimmed.
		CharSequence text = clip == null ? null : clip.getItemAt(0).getText();
		return text == null ? "" : text.toString().trim();
	}

	private static Pattern emailPattern;

	public static Pattern getEmailPattern() {
		if (emailPattern == null)
			emailPattern = Pattern.compile("[\\w[.-]]+@[\\w[.-]]+\\.[\\w]+");
		return emailPattern;
	}

	private static Pattern phonePattern;

	public static Pattern getPhonePattern() {
		if (phonePattern == null)
			phonePattern = Pattern.compile("^1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}");
		return phonePattern;
	}

	public static int dpToPx(float dp) {
		final float scale = App.getInstance().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest integer: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * scale + 0.5f);
	}

	public static int pxToDp(float px) {
		final float scale = App.getInstance().getResources().getDisplayMetrics().density;
		// Same rounding in the other direction: 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, which
		// truncates to 3.
		return (int) (px / scale + 0.5f);
	}

	// rejects only the characters U+FFFD and U+FFFF
	public static final boolean hasNoSurrogates(String value) {
		char[] keyChars = value.toCharArray();
		for (int i = 0; i < keyChars.length; i++) {
			if ((keyChars[i] >= 0 && keyChars[i] < 65533) || (keyChars[i] > 65533 && keyChars[i] < 65535)) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	public static String formatDate(Date date) {
		// Creates a new formatter on each call, so no formatter state is shared between callers.
		// The pattern matches parseDate, so formatted text can be parsed back.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date);
	}

	public static Date parseDate(String dateStr) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			// Text that does not match the pattern returns null, so callers must check the result.
			date = dateFormat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
			date = null;
		}
		return date;
	}

	@SuppressLint("SimpleDateFormat")
	public static boolean isSameDay(long time1, long time2) {
		Calendar day1 = Calendar.getInstance();
		day1.setTimeInMillis(time1);
		Calendar day2 = Calendar.getInstance();
		day2.setTimeInMillis(time2);
		// Compares year, month and day of month in the default time zone, so two instants one
		// minute apart across local midnight count as different days.
		if (day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR) && day1.get(Calendar.MONTH) == day2.get(Calendar.MONTH)
				&& day1.get(Calendar.DATE) == day2.get(Calendar.DATE))
			return true;
		else
			return false;
	}

	public static String md5(String text) {
		byte[] data = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			data = digest.digest(text.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Pads bytes below 0x10 with a leading zero so every byte gives two digits and the
			// result is always 32 characters; for example, 0x0A becomes "0a".
			if ((b & 0xff) < 0x10)
				sb.append("0");
			sb.append(Integer.toHexString(b & 0xff));
		}
		return sb.toString();
	}

	public static String getAndroidId() {
		return Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void openWirelessSettings() {
		Intent intent;
		// API level 10 and below open the settings screen by explicit component name; newer levels
		// use the wireless settings action.
		if (android.os.Build.VERSION.SDK_INT > 10) {
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			intent = new Intent();
			intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
		}
		// NEW_TASK is required because the activity is started from the application context, not
		// from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		App.getInstance().startActivity(intent);
	}
}
