/*
 * Turns an action code into a URL and opens it with an ACTION_VIEW intent. Codes that have no URL,
 * and code 3 without params, return before any intent is made.
 */
package com.dalvelix.express.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalvelix.express.App;
import com.dalvelix.express.R;

/**
 * Runs the action codes of the online config and the dialogs: 2 opens the official download page,
 * 3 the page given in params (nothing when none is given), 6 the QQ group. Other codes do nothing.
 */
public class ActionDispatcher {

    public static void dispatch(int code) {
        // With no activity, the intent starts from the application context.
        dispatch(code, null, null);
    }

    public static void dispatch(int code, Activity activity, String params) {
        String url;
        if (code == 2) {
            url = App.getInstance().getString(R.string.url_download);
        } else if (code == 3 && !TextUtils.isEmpty(params)) {
            // e.g. dispatch(3, activity, someUrl) opens someUrl, while dispatch(3) opens nothing.
            url = params;
        } else if (code == 6) {
            url = App.getInstance().getString(R.string.url_qq_group);
        } else {
            return;
        }
        Context context = activity != null ? activity : App.getInstance();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed when starting from the application context, which has no task of its own; the
        // flag is added in both cases.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
