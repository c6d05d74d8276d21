/*
 * Scans a barcode from the live camera preview or from a picked gallery image and returns its text
 * to the caller. onResume and surfaceCreated both lead to initCamera, which opens the camera,
 * builds the CaptureHandler and maps the on-screen crop view into camera coordinates as
 * framingRect. getFramingRect, getCameraManager and getHandler expose that state to the capture
 * classes. Either decode path ends in handleDecode, which beeps, sets result code 1 with the text
 * under "result", and finishes. onPause drops the handler and closes the beeper and camera driver,
 * and onResume builds a fresh CameraManager, so each resume starts from a new camera manager.
 */
package com.dalvelix.express.module.input;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.scan.client.camera.CameraManager;
import com.scan.client.capture.BeepManager;
import com.scan.client.capture.CaptureHandler;
import com.scan.client.capture.InactivityTimer;
import com.scan.client.decode.DecodeFormatManager;
import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.ui.AppActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;

/**
 * 扫描入口页
 *
 */
public final class CaptureActivity extends AppActivity implements SurfaceHolder.Callback {

    private static final String LOG_TAG = CaptureActivity.class.getSimpleName();
    private CameraManager cameraManager;
    private CaptureHandler handler;
    private BeepManager beepManager;
    private SurfaceView preview = null;
    private RelativeLayout container;
    private RelativeLayout cropView;
    /**
     * Crop area in camera-resolution pixels. It stays null until calculateFramingRect runs after
     * the camera first opens.
     */
    private Rect framingRect = null;
    /**
     * Torch state as last requested from the menu. It is flipped locally and is not read back from
     * the camera.
     */
    private boolean flashOn = false;
    private InactivityTimer inactivityTimer;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume uses it to choose between
     * starting the camera at once and waiting for the surface callback.
     */
    private boolean hasSurface = false;
    /**
     * Request code that onActivityResult uses to recognise the gallery picker's reply.
     */
    private static int PICK_IMAGE_REQUEST = 1;

    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_capture);

        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Keeps the display on while the preview is scanning.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        preview = (SurfaceView) findViewById(R.id.capture_preview);
        container = (RelativeLayout) findViewById(R.id.capture_container);
        cropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        ImageView scanLine = (ImageView) findViewById(R.id.capture_scan_line);

        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);

        // The scan line slides from the top of its parent down to 85% of the parent's height in
        // 4.5 seconds. A repeat count of -1 restarts it endlessly.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.85f);
        animation.setDuration(4500);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(animation);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new manager is made on every resume, pairing with closeDriver in onPause.
        cameraManager = new CameraManager(getApplication());

        // Cleared so that initCamera builds a CaptureHandler bound to the new CameraManager.
        handler = null;

        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(preview.getHolder());
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            preview.getHolder().addCallback(this);
        }

        inactivityTimer.resume();
    }

    @Override
    protected void onPause() {
        // The handler is stopped and dropped before the camera closes. onResume relies on it being
        // null so that initCamera builds a new one.
        if (handler != null) {
            handler.quit();
            handler = null;
        }

        inactivityTimer.pause();
        beepManager.close();
        cameraManager.closeDriver();

        // Without a surface, the callback added in onResume is still waiting. Removing it stops a
        // late surfaceCreated from opening the camera while the activity is paused.
        if (!hasSurface) {
            preview.getHolder().removeCallback(this);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only logged. initCamera then throws IllegalStateException for the null holder.
        if (holder == null) {
            Log.e(LOG_TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // A repeated callback does nothing. hasSurface is set before initCamera so that onResume's
        // check agrees with the camera state.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next onResume installs the callback instead of using a surface that
        // no longer exists.
        hasSurface = false;

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, the light item flips flashOn and passes it to the camera,
        // and the photo item opens the picker. Only home is marked handled here; the other two
        // items still fall through to the superclass.
        boolean returnValue = false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            returnValue = true;
        } else if (item.getItemId() == R.id.action_light) {

            flashOn = !flashOn;
            cameraManager.setTorch(flashOn);

        } else if (item.getItemId() == R.id.action_photo) {
            openImagePicker();
        }
        if (!returnValue) {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.captrue, menu);
        return true;
    }

    /**
     * 条码扫描处理后入口
     */
    public void handleDecode(Result rawResult, Bundle bundle) {
        // Shared end point for camera and image decodes. The caller must pass a non-null bundle.
        // It receives the text under "result", result code 1 (not RESULT_OK) is set, and the
        // activity finishes.
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();

        bundle.putString("result", rawResult.getText());

        Intent resultIntent = new Intent();
        resultIntent.putExtras(bundle);
        this.setResult(1, resultIntent);
        finish();
    }

    /**
     * 初始化照相机
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // Reached from onResume or surfaceCreated. A null holder throws, and a camera that is
        // already open returns early, so two callbacks cannot open it twice.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Log.w(LOG_TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        // An IOException and any RuntimeException from opening both end in the error dialog, whose
        // button or cancel finishes the activity.
        try {
            cameraManager.openDriver(surfaceHolder);
            // handler is null after each onResume, so one CaptureHandler is built for each opened
            // camera.
            if (handler == null) {
                handler = new CaptureHandler(this, cameraManager, 768);
            }
            // Needs the opened camera's resolution, so it must come after openDriver.
            calculateFramingRect();
        } catch (IOException ioe) {
            Log.w(LOG_TAG, ioe);
            showCameraErrorDialog();
        } catch (RuntimeException e) {
            Log.w(LOG_TAG, "Unexpected error initializing camera", e);
            showCameraErrorDialog();
        }
    }

    private void showCameraErrorDialog() {
        // Tells the user to check the camera permission. The positive button and cancelling both
        // finish the activity through the two listener classes.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.app_name));
        dialogBuilder.setMessage("相机打开出错，请检查权限后重试");
        dialogBuilder.setPositiveButton("确定", new CaptureFinishOnClickListener(CaptureActivity.this));
        dialogBuilder.setOnCancelListener(new CaptureFinishOnCancelListener(CaptureActivity.this));
        dialogBuilder.show();
    }

    public void restartPreviewAfterDelay(long delayMS) {
        // Posts restart_preview after delayMS. Nothing is posted while no handler exists, for
        // example between onPause and initCamera.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    /**
     * 根据framing rect绘制扫描
     */
    public Rect getFramingRect() {
        // Null until the camera has opened once; after that it holds the rectangle from the latest
        // open.
        return framingRect;
    }

    /**
     * 计算根据framing rect
     */
    private void calculateFramingRect() {
        // The resolution's y is taken as width and x as height, so the resolution is used rotated
        // by 90 degrees to match the on-screen preview.
        int cameraWidth = cameraManager.getCameraResolution().y;
        int cameraHeight = cameraManager.getCameraResolution().x;

        int[] location = new int[2];
        cropView.getLocationInWindow(location);
        int cropLeft = location[0];
        // getLocationInWindow measures from the window top, so the status bar height is subtracted
        // to measure from below it.
        int cropTop = location[1] - getStatusBarHeight();

        int cropWidth = cropView.getWidth();
        int cropHeight = cropView.getHeight();

        // Each view length is scaled by camera size over container size. For example, a
        // 1080-pixel-wide container, a 720-pixel camera width and a crop left of 270 give
        // 270*720/1080 = 180. Multiplying before dividing keeps integer precision.
        cropLeft = cropLeft * cameraWidth / container.getWidth();
        cropTop = cropTop * cameraHeight / container.getHeight();
        cropWidth = cropWidth * cameraWidth / container.getWidth();
        cropHeight = cropHeight * cameraHeight / container.getHeight();

        framingRect = new Rect(cropLeft, cropTop, cropLeft + cropWidth, cropTop + cropHeight);
    }

    private int getStatusBarHeight() {
        // Reads the platform's internal status_bar_height dimension id by reflection and resolves
        // it to pixels. Any failure returns 0, which leaves cropTop uncorrected.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void openImagePicker() {
        // The chooser's reply arrives in onActivityResult under PICK_IMAGE_REQUEST.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "选择快递单"), PICK_IMAGE_REQUEST);
    }

    /**
     * 从本地图片解析二维码内容
     */
    private void decodeImageUri(Uri localUri) {

        // 缩小图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds are read at full size, before any subsample is set.
        options.inJustDecodeBounds = true;
        // This first pass reads only outWidth and outHeight. Its stream is closed by the try
        // block, and a new stream is opened for the real decode.
        try (InputStream bounds = getContentResolver().openInputStream(localUri)) {
            BitmapFactory.decodeStream(bounds, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Default subsample of 4. It is kept unless both ratios below exceed 1.
        options.inSampleSize = 4;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;

        // Image-to-screen ratios, rounded up. A 3000x4000 image on a 1080x1920 screen gives ww =
        // ceil(2.78) = 3 and hh = ceil(2.08) = 3, so inSampleSize becomes 3. If either ratio is 1
        // or less, the default 4 stays.
        int hh = (int) Math.ceil((float) options.outHeight / (float) h);
        int ww = (int) Math.ceil((float) options.outWidth / (float) w);

        // 计算宽高缩小的比例
        if (hh > 1 && ww > 1) {
            if (hh > ww) {
                options.inSampleSize = hh;
            } else {
                options.inSampleSize = ww;
            }
        }

        // Second pass: decodes the pixels with the chosen subsample.
        options.inJustDecodeBounds = false;
        Bitmap bm;
        try {
            InputStream in = getContentResolver().openInputStream(localUri);
            bm = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // A decoded result goes through handleDecode, which finishes this activity. A null
            // result shows the not-found toast.
            Result zxingResult = scanBitmap(bm);
            if (zxingResult != null) {
                handleDecode(zxingResult, new Bundle());
                App.logDebug(zxingResult.getText());
            } else {
                App.showToast("未找到快递条码");
            }
        } catch (Exception e) {
            App.showToast("解析失败：" + e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries data is decoded. Cancelling the picker leaves the
        // live scan running.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                decodeImageUri(data.getData());
            }
        }
    }

    /**
     * 扫描二维码图片的方法
     */
    public Result scanBitmap(Bitmap bitmap) {
        // A fresh reader is built on every call, limited to Aztec, PDF417 and the formats
        // DecodeFormatManager returns. A failed decode shows a toast and returns null, and the
        // reader is reset either way.
        MultiFormatReader reader = new MultiFormatReader();
        EnumMap<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        Collection<BarcodeFormat> decodeFormats = new ArrayList<>();
        decodeFormats.addAll(EnumSet.of(BarcodeFormat.AZTEC));
        decodeFormats.addAll(EnumSet.of(BarcodeFormat.PDF_417));
        decodeFormats.addAll(DecodeFormatManager.getFormats());
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        reader.setHints(hints);
        // Holds one ARGB int per pixel, so a 1000x750 bitmap needs 750,000 entries.
        int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(data, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), data);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result result = null;
        try {
            result = reader.decodeWithState(binaryBitmap);
        } catch (Exception e) {
            App.showToast("解析失败：" + e.getMessage());
            e.printStackTrace();
        } finally {
            reader.reset();
        }
        return result;
    }
}
