/*
 * Drives the barcode scanner end to end under Robolectric. The input screen opens CaptureActivity,
 * which is fed either synthetic camera preview frames through CameraManager or a PNG picked as a
 * photo. The scanner's result is then handed back to the input screen. Every path encodes the same
 * NUMBER as CODE_128 and ends by checking that the input screen shows it. The preview surface is
 * created before any frame is supplied, and each picture is written to the cache directory before
 * the picker's answer is delivered.
 */
package com.dalvelix.express;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.SurfaceView;
import android.widget.TextView;

import com.dalvelix.express.module.input.CaptureActivity;
import com.dalvelix.express.module.input.InputActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.scan.client.camera.CameraManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives real Bitmap pixels and real PNG compression, which pickPicture needs
 * to write a picture the scanner can decode.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends AppTestCase {

    private static final String NUMBER = "SF1001234567";

    /**
     * ZXing may return a matrix larger than requested when the size is too small for the code,
     * which is why pickPicture sizes its bitmap from the matrix rather than from the arguments.
     */
    private static BitMatrix barcode(int width, int height) throws Exception {
        return new MultiFormatWriter().encode(NUMBER, BarcodeFormat.CODE_128, width, height);
    }

    /**
     * The scan icon makes the input screen start the scanner, and the intent it recorded is used
     * to build CaptureActivity so the scanner sees the same extras. setup runs it through create,
     * start and resume.
     */
    private static CaptureActivity openScanner(InputActivity input) {
        input.findViewById(R.id.img_scan).performClick();
        return Robolectric.buildActivity(CaptureActivity.class, shadowOf(input).getNextStartedActivity()).setup().get();
    }

    /** The scanner's answer reaches the input screen as it would through the activity result. */
    private static void returnResult(InputActivity input, CaptureActivity capture) {
        assertTrue(capture.isFinishing());
        // Delivers the scanner's result code and data intent to the input screen's activity-result
        // handling, matched by an intent that names CaptureActivity.
        shadowOf(input).receiveResult(new Intent(input, CaptureActivity.class), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(NUMBER, ((TextView) input.findViewById(R.id.txt_code)).getText().toString());
    }

    private static void pickPicture(InputActivity input, int width, int height) throws Exception {
        BitMatrix picture = barcode(width, height);
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // Set cells become opaque black and clear cells opaque white, so the saved image
                // has full contrast.
                bitmap.setPixel(x, y, picture.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = new File(App.getInstance().getCacheDir(), "label.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CaptureActivity picker = openScanner(input);
        // The photo menu item starts a picker. Its intent is answered with RESULT_OK and a file
        // URI to the PNG, as a gallery app would answer.
        shadowOf(picker).clickMenuItem(R.id.action_photo);
        Intent pick = shadowOf(picker).getNextStartedActivity();
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        returnResult(input, picker);
    }

    @Test
    public void scanNumber() throws Exception {
        InputActivity input = start(InputActivity.class);
        CaptureActivity capture = openScanner(input);
        // surfaceCreated is called by hand with the preview's holder, so the scanner runs its
        // start-up path before frames arrive.
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.capture_preview)).getHolder());

        // A portrait preview frame: a blank one first, then one with the barcode in the crop area.
        int width = 720, height = 1280;
        // One byte per pixel: only the luminance plane of a preview frame, filled with 0xFF so
        // every pixel starts white.
        byte[] frame = new byte[width * height];
        Arrays.fill(frame, (byte) 0xFF);
        // The blank frame is accepted, but once the main looper drains the scanner is still open,
        // because there is nothing to decode.
        assertTrue(CameraManager.supplyPreviewFrame(frame.clone(), width, height));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(capture.isFinishing());
        Rect crop = capture.getFramingRect();
        // The bars fill the whole crop width and the top half of its height. Each cell goes to
        // index (crop.top + y) * width + crop.left + x; with crop.left 100 and crop.top 400, cell
        // (0,0) lands at 400 * 720 + 100 = 288100.
        BitMatrix bars = barcode(crop.width(), crop.height() / 2);
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                frame[(crop.top + y) * width + crop.left + x] = bars.get(x, y) ? 0 : (byte) 0xFF;
            }
        }
        assertTrue(CameraManager.supplyPreviewFrame(frame, width, height));
        // The scanner finishes on its own after a successful decode, so the test polls for that
        // rather than idling once.
        waitFor(capture::isFinishing);
        returnResult(input, capture);

        // A picked picture of a label, then one a little larger than the screen, which is shrunk
        // no further than the screen needs.
        pickPicture(input, 1600, 400);
        pickPicture(input, 330, 480);
    }
}
