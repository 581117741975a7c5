/*
 * Scans a QR code with the camera for whichever screen started this activity. The camera is opened
 * in onResume and released in onPause. The preview starts only once both the camera and the
 * surface holder exist, from whichever of onResume or surfaceCreated comes second. Each preview
 * frame's luminance is decoded with a reader limited to QR codes. The first success stops the
 * frame callbacks, returns the text as "resultString" with result code 0, and finishes.
 */
package com.telvetec.childwatch.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.ToastUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a watch's QR code: each camera preview frame is decoded with zxing until one holds a QR
 * code, whose text goes back to the caller under "resultString" (result code 0).
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder holder;
    /**
     * One reader serves every frame. The finally block in onPreviewFrame resets it, so no state
     * carries from one frame to the next.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // The hints limit decoding to QR codes, so other barcode formats in view are ignored.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws a RuntimeException when no camera can be opened, for example when
            // another app holds it. The screen then shows a toast and closes.
            camera = Camera.open();
        } catch (RuntimeException e) {
            ToastUtils.showShortToast(this, R.string.capture_camera_failed);
            finish();
            return;
        }
        // The surface may already exist when the camera opens. Otherwise surfaceCreated starts the
        // preview later.
        if (holder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame reaches
            // onPreviewFrame for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            ToastUtils.showShortToast(this, R.string.capture_camera_failed);
            finish();
            return;
        }
        // The callback is set only after the display is attached, so frames arrive only for a
        // running preview.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Only the holder is kept. The preview is not restarted on a size or format change.
        holder = surfaceHolder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so the next onResume waits for a new surface before starting the preview.
        holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The whole frame is used: no crop and no mirroring (the last argument is false).
        // PlanarYUVLuminanceSource reads the first width×height bytes as luminance, which is the Y
        // plane of the default NV21 preview format.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // Stops further frames, so frames already on their way do not decode and finish a
            // second time.
            camera.setPreviewCallback(null);
            Intent intent = new Intent();
            intent.putExtra("resultString", result.getText());
            // The code is 0, the value of Activity.RESULT_CANCELED. The caller has to look for the
            // extra rather than for RESULT_OK.
            setResult(0, intent);
            finish();
        } catch (ReaderException e) {
            // No QR code in this frame: wait for the next one.
        } finally {
            // Runs after both success and ReaderException, clearing the reader's state before the
            // next frame.
            reader.reset();
        }
    }
}
