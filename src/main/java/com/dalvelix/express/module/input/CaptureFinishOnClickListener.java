/*
 * Finishes the capture activity when a camera error dialog button is pressed. The button index is
 * ignored, so any button wired to this listener closes the scanner.
 */
package com.dalvelix.express.module.input;

import android.content.DialogInterface;

class CaptureFinishOnClickListener implements DialogInterface.OnClickListener {

    final CaptureActivity activity;

    CaptureFinishOnClickListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
