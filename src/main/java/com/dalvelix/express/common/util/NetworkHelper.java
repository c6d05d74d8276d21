/*
 * A lazily created singleton that asks ConnectivityManager for the active network on every call,
 * so each answer follows the current state. It also builds the no-network dialog, whose positive
 * button is handled by OpenNetworkSettingsListener.
 */
package com.dalvelix.express.common.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import com.dalvelix.express.App;
import com.dalvelix.express.R;

/**
 * The state of the active network, read from ConnectivityManager on each call.
 */
public class NetworkHelper {

    private static NetworkHelper instance;

    public static NetworkHelper getInstance() {
        if (instance == null) {
            instance = new NetworkHelper();
        }
        return instance;
    }

    private NetworkInfo getActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network; every caller below handles that case.
        return manager.getActiveNetworkInfo();
    }

    public boolean isDisconnected() {
        NetworkInfo info = getActiveNetwork();
        // Counts as disconnected both when there is no network at all and when one is present but
        // not connected.
        return info == null || !info.isConnected();
    }

    public boolean isMobile() {
        NetworkInfo info = getActiveNetwork();
        // False when there is no network; only the type is checked, not whether the network is
        // connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public String getNetworkType() {
        NetworkInfo info = getActiveNetwork();
        // Gives NONE when there is no network, otherwise the platform's type name.
        return info == null ? "NONE" : info.getTypeName();
    }

    public void showNoNetworkDialog(Activity activity) {
        // The cancel button has no listener and only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.alert_title_no_network))
                .setMessage(activity.getString(R.string.alert_msg_no_network))
                .setPositiveButton(activity.getString(R.string.alert_btn_set_network), new OpenNetworkSettingsListener(TimeChecker.getInstance()))
                .setNegativeButton(activity.getString(R.string.alert_btn_cancel), null)
                .show();
    }
}
