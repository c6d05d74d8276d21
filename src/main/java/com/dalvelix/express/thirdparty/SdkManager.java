/*
 * Thin wrappers over the analytics, online config, push and feedback SDKs, plus two plain intents
 * for sharing and rating. Most calls use the application as context, so they work from any screen
 * once App has started. Feedback, sharing and push enabling take the activity they run from.
 */
package com.dalvelix.express.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.HashMap;

/**
 * Analytics events, the online config, the push token, feedback, sharing and rating.
 */
public class SdkManager {

    public void init() {
        // Asks for a fresh online config; getConfig reads its values through the same agent.
        OnlineConfigAgent.getInstance().updateOnlineConfig(App.getInstance());
    }

    public void attach(Activity activity) {
        PushAgent.getInstance(activity).enable();
    }

    public void save() {
        // Lets the analytics agent save its data before the process is ended.
        MobclickAgent.onKillProcess(App.getInstance());
    }

    public String getConfig(String key) {
        return OnlineConfigAgent.getInstance().getConfigParams(App.getInstance(), key);
    }

    public String getMessageToken() {
        return PushAgent.getInstance(App.getInstance()).getRegistrationId();
    }

    public void logEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public void onEvent(Context context, String eventId, HashMap<String, String> params) {
        MobclickAgent.onEvent(context, eventId, params);
    }

    public void trackEventValue(Context context, String eventId, HashMap<String, String> params, int value) {
        MobclickAgent.onEventValue(context, eventId, params, value);
    }

    public void share(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser, titled with action_share, lets the user pick the app that shares the text.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.action_share)));
    }

    public void rateApp() {
        App app = App.getInstance();
        // url_market is formatted with this package name, so the market page opened is this app's
        // own.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(app.getString(R.string.url_market), app.getPackageName())));
        // Needed because the intent starts from the application, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    public void openFeedback(Activity activity) {
        new FeedbackAgent(activity).startFeedbackActivity();
    }
}
