/*
 * Scans QR codes from the camera preview and returns the first decoded text to the caller. The
 * camera is opened on resume once the camera permission is held, and released on pause. The camera
 * and the preview surface become ready independently, so openCamera and surfaceCreated each start
 * the preview only when the other half is already there. Every preview frame goes through
 * decodeFrame to a ZXing reader limited to QR codes. The first hit sets RESULT_OK with the
 * "result" extra and finishes.
 */
package com.sytanix.baoying.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.jylib.base.BaseActivity;
import com.sytanix.baoying.R;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumSet;

/** QR scanner: shows the camera preview and decodes its frames; the text goes back as extra "result". */
public class ScsnnerQrActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Shared by all frames: hints are set once in onCreate, and its state is reset after each
     * decode attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        // Limiting the hints to QR_CODE keeps the reader from trying every other barcode format on
        // each frame.
        reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE)));
        ((SurfaceView) findViewById(R.id.scannerSv)).getHolder().addCallback(this);
        findViewById(R.id.backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // The answer arrives in onRequestPermissionsResult, which opens the camera or leaves
            // the screen.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as for a cancelled request, counts as a denial and finishes the
        // screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            showToast("需要相机权限才能扫码");
            finish();
        }
    }

    private void openCamera() {
        // onResume and the permission result can both reach here, so an open camera is kept rather
        // than opened twice.
        if (camera != null) return;
        try {
            // Opens the first back-facing camera; if it is busy or unavailable, the
            // RuntimeException is caught below and only a toast is shown.
            camera = Camera.open();
            camera.setPreviewCallback(this);
            // A null holder means the surface is not created yet; surfaceCreated starts the
            // preview later.
            if (holder != null) startPreview();
        } catch (RuntimeException e) {
            showToast("无法打开相机");
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            // Rotates only the on-screen preview for portrait; the frame bytes given to
            // onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException e) {
            showToast("无法打开相机");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame is delivered for
            // a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling the camera lets openCamera open a fresh one on the next resume.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        // The camera may already be open if permission was granted before the surface existed.
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // With no holder, a camera opened before the surface returns waits for surfaceCreated to
        // start the preview.
        holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The size is read on every frame; the default preview format is NV21, whose first
        // width*height bytes are the luminance plane that the source below reads.
        Camera.Size size = cam.getParameters().getPreviewSize();
        decodeFrame(data, size.width, size.height);
    }

    /** Decodes one NV21 preview frame; a QR code in it ends the screen with RESULT_OK and its text. */
    public boolean decodeFrame(byte[] data, int width, int height) {
        // Frames can still arrive after finish(), so this returns early instead of setting the
        // result a second time.
        if (isFinishing()) return true;
        // The crop covers the whole frame from (0,0) and is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            // Throws NotFoundException when the frame holds no readable QR code; false is returned
            // and the next frame tries again.
            String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
            return true;
        } catch (NotFoundException e) {
            return false;
        } finally {
            // Runs on success and on failure, so each frame starts from a clean reader state.
            reader.reset();
        }
    }
}
