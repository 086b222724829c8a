/*
 * Scans a code with the camera and hands its text back to the calling activity as a RESULT_OK
 * reply. onCreate reads the caller's extras, builds a detector and camera, and registers a surface
 * callback so the camera starts only once the preview surface exists. startCamera asks for the
 * camera permission first if it is missing, and onRequestPermissionsResult then resumes or closes.
 * The detector's listener takes the first decoded code and finishes, returning either Wi-Fi
 * credentials or the code text. onActivityResult also accepts a "code" extra from a launched
 * activity and returns it the same way.
 */
package com.sylemex.zalnovel.utils.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import barcode.QrCodeDetector;
import barcode.ScannedCode;
import compat.DeviceIcons;
import app.listeners.PreviousDayListener;
import androidx.core.app.ActivityCompat;
import vision.ScanCamera;
import vision.ScanDetector;

import com.sylemex.zalnovel.R;
import com.sylemex.zalnovel.utils.ZalnovelActivity;
import com.google.android.gms.internal.vision.BarcodeDetectorOptions;
import com.google.android.gms.internal.vision.BarcodeNativeHandle;

import java.io.IOException;

/**
 * The Class QRScanView.
 *
 * @see ZalnovelActivity
 */
public class QRScanView extends ZalnovelActivity {

    /**
     * The manual input enabled.
     */
    public boolean manualInputEnabled = false;

    /**
     * The surface holder.
     */
    public SurfaceHolder surfaceHolder;

    /**
     * The camera source.
     */
    public ScanCamera cameraSource;

    /**
     * The code regex.
     */
    public String codeRegex = null;

    /**
     * Return result.
     *
     * @param code the code
     */
    public final void returnResult(String code) {
        // Builds the reply without finishing, so each caller calls finish() right after. code must
        // be non-null and non-empty, because "bluetooth_id" is code minus its last character:
        // "AB12X" gives "AB12", and an empty string makes substring throw.
        Intent intent = new Intent();
        intent.putExtra("data", code);
        intent.putExtra("bluetooth_id", code.substring(0, code.length() - 1));
        setResult(RESULT_OK, intent);
    }

    /**
     * Start camera.
     */
    public final void startCamera() {
        // Needs surfaceHolder and cameraSource from onCreate, so it runs only from surfaceCreated
        // or after the permission is granted. When the permission is missing,
        // onRequestPermissionsResult matches request code 100 to retry.
        if (DeviceIcons.permissionState(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource.start(surfaceHolder);
            } catch (IOException e) {
                // A failed start is only logged, and the activity stays open with no preview.
                e.printStackTrace();
            }
        } else {
            ActivityCompat.requestPermissions(QRScanView.this, new String[]{Manifest.permission.CAMERA}, 100);
        }
    }

    /**
     * On activity result.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code is accepted. A cancelled result or a missing "code" extra leaves the
        // scanner running.
        if (resultCode == RESULT_OK) {
            String code = data.getStringExtra("code");

            if (code == null) return;

            returnResult(code);
            finish();
        }
    }

    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     * @see ZalnovelActivity#onCreate(Bundle)
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_camera_view);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            // The caller may pass a "title" extra, and without one the default scan title string
            // is used.
            String title = getIntent().getStringExtra("title");

            if (title == null) title = getString(R.string.scan_cards_qr_title);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
        }

        SurfaceView surfaceView = findViewById(R.id.surface_view);
        surfaceHolder = surfaceView.getHolder();

        LinearLayout linlaManualInput = findViewById(R.id.linlaManualInput);

        // Keeps the display awake while the scanner is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        manualInputEnabled = intent.getBooleanExtra("show_manual_input", false);
        codeRegex = intent.getStringExtra("code_regex");

        // Request code 2 selects a detector with barcodeFormats 0; every other value, including
        // the default 1, uses 256.
        int reqCode = intent.getIntExtra("requestCode", 1);

        QrCodeDetector detector;

        if (reqCode == 2) {
            BarcodeDetectorOptions options = new BarcodeDetectorOptions();
            options.barcodeFormats = 0;

            BarcodeNativeHandle qrTextRecognizer = new BarcodeNativeHandle(this, options);
            detector = new QrCodeDetector(qrTextRecognizer);
        } else {
            BarcodeDetectorOptions options = new BarcodeDetectorOptions();
            options.barcodeFormats = 256;

            BarcodeNativeHandle qrTextRecognizer = new BarcodeNativeHandle(this, options);
            detector = new QrCodeDetector(qrTextRecognizer);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // width takes heightPixels and height takes widthPixels, so a 1080 x 2340 portrait display
        // requests setPreviewSize(2340, 1080).
        int height = displayMetrics.widthPixels;
        int width = displayMetrics.heightPixels;

        ScanCamera.Builder builder;

        builder = new ScanCamera.Builder(getApplicationContext(), detector);
        builder.setFacing(0);

        // The builder's camera object is configured directly through its fields rather than
        // through builder setters.
        builder.camera.requestedFps = 30.0F;

        builder.setPreviewSize(width, height);
        ScanCamera camera = builder.camera;
        camera.autoFocusEnabled = true;
        // The frame processor is an inner instance of this same camera, bound to the detector the
        // builder was created with, which is how decoded frames reach the listener registered
        // below.
        camera.frameProcessor = camera.new FrameProcessor(builder.detector);
        cameraSource = camera;

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Starting here rather than in onCreate means the holder already has a surface to
                // draw the preview into.
                startCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder,
                                       int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the camera when the surface goes away, and surfaceCreated starts it again
                // when the surface returns.
                if (cameraSource != null) {
                    cameraSource.stop();
                }
            }
        });

        ScanDetector.ResultListener<ScannedCode> resultListener = new ScanDetector.ResultListener<ScannedCode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveResults(ScanDetector.Results<ScannedCode> detections) {
                // Only the first entry of the SparseArray, the one with the smallest key, is used.
                // An empty batch is ignored and scanning continues.
                SparseArray<ScannedCode> codes = detections.items;
                if (codes.size() > 0) {
                    ScannedCode barcode = codes.valueAt(0);

                    // Wi-Fi network code: return its credentials
                    if (barcode.format == 9) {
                        ScannedCode.WifiData wifi = barcode.wifi;
                        String ssid = wifi.ssid;

                        // This reply carries only "ssid" and "password", without the "data" and
                        // "bluetooth_id" extras that returnResult sets.
                        Intent intent = new Intent();
                        intent.putExtra("ssid", ssid);
                        intent.putExtra("password", wifi.password);
                        setResult(RESULT_OK, intent);
                        finish();

                        return;
                    }

                    // Every other format returns its raw value through returnResult.
                    returnResult(barcode.value);
                    finish();
                }
            }
        };

        // The listener is swapped while holding the detector's lock, and any listener already
        // attached is released first so that only this one receives results.
        synchronized (detector.lock) {
            ScanDetector.ResultListener<ScannedCode> previous = detector.listener;
            if (previous != null) {
                previous.release();
            }
            detector.listener = resultListener;
        }

        // With manual input on, the row is shown and gets a click handler, and the early return
        // skips hiding it.
        if (manualInputEnabled) {
            linlaManualInput.setVisibility(View.VISIBLE);
            linlaManualInput.setOnClickListener(new PreviousDayListener(16, this));
            return;
        }
        linlaManualInput.setVisibility(View.GONE);
    }

    /**
     * On options item selected.
     *
     * @param item the item
     * @return true, if successful
     * @see ZalnovelActivity#onOptionsItemSelected(MenuItem)
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's Up button is handled, by closing without a result. Other items
        // return false without calling super.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * On request permissions result.
     *
     * @param requestCode  the request code
     * @param permissions  the permissions
     * @param grantResults the grant results
     * @see ZalnovelActivity#onRequestPermissionsResult(int, String[], int[])
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the request made by startCamera is handled. A denial or an empty result array
        // closes the scanner.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                finish();
            }
        }
    }
}
