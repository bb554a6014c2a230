/*
 * Shows a portrait camera preview whose frames go to a card scanner, and returns the card number
 * the scanner reports to the calling activity. onCreate sets the layout, then initViews opens the
 * camera, turns on continuous focus, builds the scanner and preview, and starts the preview with
 * previewCallback. That callback passes each frame to the scanner along with the current heights
 * of the upper and focus views. When the scanner calls onCardResult, the camera is released and
 * the number is returned as an extra under result code 2. The back key, a result and onDestroy
 * each call releaseCamera, which does nothing once camera is null.
 */
package com.dranolor;

import cardscan.CardScanListener;
import cardscan.CardScanner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import scanview.CameraPreview;
import scanview.CreditScannerFactory;
import scanview.LayoutIds;
import scanview.ViewIds;

public class CameraScanner extends Activity implements CardScanListener {

    private int previewHeight;
    private int previewWidth;
    private Camera camera;
    protected CardScanner cardScanner;
    protected LinearLayout focusView;
    private Activity activity;
    private boolean finished = false;
    private boolean paused = false;
    private CameraPreview preview;
    protected RelativeLayout wholeView;
    protected LinearLayout upperView;
    protected LinearLayout lowerView;

    /**
     * Returns null instead of throwing when Camera.open fails, for example when another client
     * holds the camera, so every caller must check for null.
     */
    public static Camera openCamera() {
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {
        }
        return camera;
    }

    /**
     * Must run after setContentView, because each findViewById here looks up views in that layout.
     * The view fields must be set before the first preview frame arrives, since previewCallback
     * reads their heights.
     */
    private void initViews() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity = this;
        paused = false;
        finished = false;
        focusView = (LinearLayout) findViewById(ViewIds.fucosview);
        wholeView = (RelativeLayout) findViewById(ViewIds.wholeview);
        upperView = (LinearLayout) findViewById(ViewIds.upperview);
        lowerView = (LinearLayout) findViewById(ViewIds.lowerView);
        camera = openCamera();
        // Without a camera no scanner or preview is set up and no result comes from this screen.
        if (camera == null)
            return;
        // The preview size is read before continuous video focus is applied, and its width and
        // height are kept in the preview fields.
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size previewSize = parameters.getPreviewSize();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        camera.setParameters(parameters);
        previewWidth = previewSize.width;
        previewHeight = previewSize.height;
        // The scanner is created before the frame callback is registered, so previewCallback never
        // forwards a frame to a null cardScanner.
        this.cardScanner = CreditScannerFactory.create(this, camera);
        this.preview = new CameraPreview(this, camera, this.previewCallback);
        ((FrameLayout) findViewById(ViewIds.cameraPreview)).addView(this.preview);
        camera.setPreviewCallback(previewCallback);
        camera.startPreview();
    }

    /**
     * Clears the frame callback before release so no further frame reaches the scanner. The field
     * is then nulled, so a second call from onKeyDown, onCardResult or onDestroy does nothing.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(final byte[] data, final Camera camera) {
            // The view heights are read at the moment of each frame and passed with the raw frame
            // bytes; the meaning of the final true argument rests with the scanner.
            CameraScanner.this.cardScanner.onPreviewFrame(data, camera, upperView.getHeight(), focusView.getHeight(),
                    true);
        }
    };

    @Override
    public void onCardResult(String cardNumber, String expiredate) {
        // Releasing first stops further frames from reaching the scanner while the activity
        // finishes.
        releaseCamera();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("pCardNumber",cardNumber);
        // Result code 2 and the "pCardNumber" extra are what RnLanbelioOcrModule reads.
        setResult(2,returnIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.camera_scanner);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back releases the camera but still falls through to the default handling, which finishes
        // the activity without a result set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            releaseCamera();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed without the back key or a result frees the camera here.
        releaseCamera();
        super.onDestroy();
    }
}
