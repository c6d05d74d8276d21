package com.dalvelix.express.common.ui;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dalvelix.express.R;

/**
 * One dialog is shared by all activities. It is built again on the caller's activity whenever that
 * is not the one that owns it, so it never shows on another activity's window.
 */
public class LoadingDialog {

    private static AlertDialog dialog;

    public static void show(Activity act) {
        if (dialog == null || dialog.getOwnerActivity() != act) {
            View layout = act.getLayoutInflater().inflate(R.layout.tools_loading_bar, null);
            dialog = new AlertDialog.Builder(act).setView(layout).setCancelable(false).show();
        }
        dialog.setOwnerActivity(act);

        if (!dialog.isShowing()) {
            // Any exception from show() is printed and swallowed, leaving the dialog hidden.
            try {
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
