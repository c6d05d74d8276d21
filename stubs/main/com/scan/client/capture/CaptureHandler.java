/*
 * Decodes camera preview frames one at a time: the constructor asks for the first frame, each
 * frame without a code asks for the next, and a found code goes to handleDecode with no further
 * request. Only the framing rect is decoded, a null rect counts as no code, and quit stops any
 * further frames.
 */
package com.scan.client.capture;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalvelix.express.R;
import com.dalvelix.express.module.input.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.scan.client.camera.CameraManager;
import com.scan.client.decode.DecodeFormatManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Set;

/**
 * Replacement for the barcode-scanner client, which no registry serves. It asks the camera for
 * preview frames and decodes each within the activity's framing rect; the first barcode found goes
 * to activity.handleDecode, and a frame without one makes it ask for the next. The mode bits pick
 * the formats: 256 one-dimensional barcodes, 512 two-dimensional codes.
 */
public class CaptureHandler extends Handler {

    public static final int MODE_BARCODE = 256;
    public static final int MODE_QRCODE = 512;

    private static final int DECODE = 1;

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running = true;

    public CaptureHandler(CaptureActivity activity, CameraManager cameraManager, int mode) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if ((mode & MODE_BARCODE) != 0) {
            formats.addAll(DecodeFormatManager.ONE_D_FORMATS);
        }
        if ((mode & MODE_QRCODE) != 0) {
            formats.addAll(DecodeFormatManager.TWO_D_FORMATS);
        }
        EnumMap<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(this, DECODE);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.restart_preview) {
            cameraManager.requestPreviewFrame(this, DECODE);
        } else if (message.what == DECODE) {
            Result result = decode((byte[]) message.obj, message.arg1, message.arg2);
            if (result != null) {
                activity.handleDecode(result, new Bundle());
            } else {
                cameraManager.requestPreviewFrame(this, DECODE);
            }
        }
    }

    private Result decode(byte[] data, int width, int height) {
        Rect rect = activity.getFramingRect();
        if (rect == null) {
            return null;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                rect.left, rect.top, rect.width(), rect.height(), false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    public void quit() {
        running = false;
        cameraManager.stopPreview();
        removeMessages(DECODE);
        removeMessages(R.id.restart_preview);
    }
}
