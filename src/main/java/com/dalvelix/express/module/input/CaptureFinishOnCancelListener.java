/*
 * Finishes the capture activity when the camera error dialog is cancelled, so back or an outside
 * tap leaves the scanner just as the positive button does.
 */
package com.dalvelix.express.module.input;

import android.content.DialogInterface;

class CaptureFinishOnCancelListener implements DialogInterface.OnCancelListener {
    final CaptureActivity activity;

    CaptureFinishOnCancelListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
