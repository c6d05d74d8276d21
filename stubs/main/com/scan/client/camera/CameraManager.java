package com.scan.client.camera;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for the barcode-scanner client's camera, the device that isn't here. Opening it always
 * works; it hands each preview frame (luminance bytes, one per pixel) to the handler that asked
 * for the next one. Frames come only from a test's own call to supplyPreviewFrame.
 */
public class CameraManager {

    private static CameraManager current;

    private final Point resolution = new Point(1280, 720);
    private boolean open;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;

    public CameraManager(Context context) {
        current = this;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        open = true;
    }

    public boolean isOpen() {
        return open;
    }

    public void closeDriver() {
        stopPreview();
        open = false;
    }

    public void startPreview() {
        previewing = open;
    }

    public void stopPreview() {
        previewing = false;
        previewHandler = null;
    }

    /** There is no light to switch. */
    public void setTorch(boolean on) {
    }

    /** The preview size in landscape orientation, as a camera reports it. */
    public Point getCameraResolution() {
        return resolution;
    }

    /** The next frame goes to handler as message what, with the bytes, width and height. */
    public void requestPreviewFrame(Handler handler, int what) {
        if (previewing) {
            previewHandler = handler;
            previewMessage = what;
        }
    }

    /** For tests only: the camera shows this frame, of width x height luminance bytes. */
    public static boolean supplyPreviewFrame(byte[] data, int width, int height) {
        CameraManager camera = current;
        if (camera == null || camera.previewHandler == null) {
            return false;
        }
        Message.obtain(camera.previewHandler, camera.previewMessage, width, height, data).sendToTarget();
        camera.previewHandler = null;
        return true;
    }
}
