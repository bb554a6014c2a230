/*
 * Runs a portrait camera screen that photographs an ID card's MRZ area and hands a cropped,
 * downscaled bitmap to PublicVals. onCreate fills the texts and calls initControls only if the
 * camera permission is already held; otherwise the answer arrives in onRequestPermissionsResult,
 * which either starts the camera or closes the form. initControls opens and configures the camera
 * and records the screen, camera and picture sizes that the crop relies on. A tap on the shutter
 * button fires mPicture, which crops the photo to the on-screen focus box and then closes through
 * StopAndCloseForm, which also releases the camera.
 */
package com.torrorel.detect_mrz;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torrorel.othertools.MyClassSize;
import com.torrorel.othertools.PublicVals;
import com.torrorel.othertools.SDKStrings;
import com.torrorel.othertools.cTools;
import com.torrorel.othertools.sdkInterface;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener;
import com.torrorel.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class frmCameraScannermrz extends Activity implements Camera.PreviewCallback {
    private static final int ALL_PERMISSIONS = 101;
    protected LinearLayout focusView;
    private ImageButton btnTakeSelfie;
    private Camera mCamera;
    protected LinearLayout midView;
    protected LinearLayout upperView;
    protected LinearLayout lowerView;
    protected RelativeLayout wholeView;
    protected RelativeLayout LeftView;
    protected RelativeLayout RightView;
    private TextView txtHeader;
    private TextView textViewMSG,textAboutMRZ;
    private MyClassSize gScreenSize = null;
    private MyClassSize gCameraSize = null;
    private MyClassSize gPictureSize = null;
    private boolean gisLighOn = false;
    boolean gHasFocus = false;
	/**
	 * gCardStateOCR and gScanNumber decide in mPicture whether a capture closes the form; onCreate
	 * sets them to csFront and 0.
	 */
	private IdentityVerificationSDK_EventListener.enmCardStateOCR gCardStateOCR;
    private int gScanNumber = 0;
    /**
     * Runs after takePicture with the JPEG bytes. On the first capture it stores the cropped card,
     * and when the card state is csFront, as onCreate sets it, the form then closes. With any
     * other state the counter moves to 1 and the form stays open; a later callback skips storing
     * and closes.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (gScanNumber == 0) {

                // The top of the focus box is taken as the upper view's height and its left edge
                // as the left view's width, both in screen pixels; CropAndRotateImage scales them
                // to the photo.
                PublicVals.setMRZCard(CropAndRotateImage(data, upperView.getHeight(), LeftView.getWidth(), focusView.getWidth(), focusView.getHeight()));

                if (gCardStateOCR != IdentityVerificationSDK_EventListener.enmCardStateOCR.csFront) {
                    gScanNumber++;
                    return;
                }
            }
            StopAndCloseForm();
        }
    };

    /**
     * Set only from the permission result; true when the camera permission is granted.
     */
    private boolean readyToStart = false;

    private void fnGetPermission(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * requestPermissions returns at once and answers later, so the check right after it usually
     * still shows the old state; true mostly means the permission was already held.
     */
    private boolean fnGetPermission(String permission, int requestCode) {
        if (!fnCheckPermission(permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return fnCheckPermission(permission);
        }
        return true;
    }

    /**
     * Closing is tied to a form not yet finishing, so repeated calls do nothing.
     */
    private void StopAndCloseForm() {
        if (!isFinishing()) {
            releaseCamera();
            PublicVals.CloseForm(this, IdentityVerificationSDK_EventListener.Workflow.PhotoId_Match);
        }
    }

    private boolean fnCheckPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when no permission is missing; only the camera permission is checked.
     */
    private boolean fnCheckPermissions() {
        List<String> permissions = new ArrayList();
        permissions.clear();

        if (!fnCheckPermission(Manifest.permission.CAMERA)) {
            permissions.add(Manifest.permission.CAMERA);
        }

        return permissions.size() <= 0;
    }

    /**
     * Requests any missing permission and returns false, or returns true when none is missing.
     * With requestAgain the request and check repeat once, but since the answer comes later
     * through onRequestPermissionsResult, that second check usually still finds it missing.
     */
    private boolean fnGetPermissions(boolean requestAgain) {
        List<String> permissions = new ArrayList();
        permissions.clear();

        if (!fnCheckPermission(Manifest.permission.CAMERA)) {
            permissions.add(Manifest.permission.CAMERA);
        }

        if (permissions.size() > 0) {
            String[] pers = new String[permissions.size()];

            for (int i = 0; i < permissions.size(); i++) {
                pers[i] = permissions.get(i);
            }

            fnGetPermission(pers, ALL_PERMISSIONS);

            if (requestAgain) {
                return fnGetPermissions(false);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Camera.open() with no argument opens the first back-facing camera; any exception, such as
     * the camera being in use, is swallowed and gives null.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }

    private void initControls(String skdkey) {

        // Portrait is forced because CropAndRotateImage rotates the photo by 90 degrees and maps
        // portrait screen coordinates onto it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        gisLighOn = false;

        wholeView = findViewById(PublicVals.getResourceIdByName(R.id.wholeviewmrz, "id", "wholeviewmrz"));

        upperView = findViewById(PublicVals.getResourceIdByName(R.id.upperviewmrz, "id", "upperviewmrz"));

        midView = findViewById(PublicVals.getResourceIdByName(R.id.MidViewmrz, "id", "MidViewmrz"));

        LeftView = findViewById(PublicVals.getResourceIdByName(R.id.MidLeftViewmrz, "id", "MidLeftViewmrz"));

        focusView = findViewById(PublicVals.getResourceIdByName(R.id.fucosviewmrz, "id", "fucosviewmrz"));

        RightView = findViewById(PublicVals.getResourceIdByName(R.id.MidRigthViewmrz, "id", "MidRigthViewmrz"));

        lowerView = findViewById(PublicVals.getResourceIdByName(R.id.lowerViewmrz, "id", "lowerViewmrz"));

        btnTakeSelfie = findViewById(PublicVals.getResourceIdByName(R.id.btnTakeSelfie, "id", "btnTakeSelfie"));

        btnTakeSelfie.setBackground(sdkInterface.getButtonRecordeBackground());

        mCamera = getCameraInstance();

        // Without a camera the form closes before any configuration or capture can use it.
        if (mCamera == null) {
            StopAndCloseForm();
            return;
        }

        Camera.Parameters params = mCamera.getParameters();

        // Both the preview size and the JPEG picture size are asked of cTools with a 1280 by 720
        // target.
        MyClassSize pic = cTools.getOptimalPreviewSize(mCamera, 1280, 720);

        params.setPreviewSize(pic.getWidth(), pic.getHeight());

        pic = cTools.getOptimalPictureSize(mCamera, 1280, 720);

        params.setPictureSize(pic.getWidth(), pic.getHeight());

        List<String> FocusModes = params.getSupportedFocusModes();

        // Focus modes are tried in the order continuous video, continuous picture, auto; if none
        // is supported the camera keeps its default mode.
        if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // Parameters are applied before startPreview, since the preview size should not change
        // while a preview runs.
        mCamera.setParameters(params);

        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        CameraPreviewMRZ mPreview = new CameraPreviewMRZ(this, mCamera, this);

        FrameLayout preview = findViewById(PublicVals.getResourceIdByName(R.id.camPreviewmrz, "id", "camPreviewmrz"));

        preview.addView(mPreview);

        mCamera.setPreviewCallback(this);

        mCamera.startPreview();

        // These must be set before any capture: CropAndRotateImage scales by gScreenSize and
        // checks gCameraSize in its guard.
        gScreenSize = PublicVals.GetScreenSize(this);

        gCameraSize = PublicVals.GetCameraSize(mCamera);

        gPictureSize = PublicVals.GetPicturSize(mCamera);
    }

    private void releaseCamera() {
        if (this.mCamera != null) {
            // The callback is cleared before release so no frame reaches a released camera, and
            // the field is nulled so a second call does nothing and onclick_TakeaPhoto returns
            // early.
            this.mCamera.setPreviewCallback(null);
            this.mCamera.release();
            this.mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] results) {

        switch (requestCode) {
            case ALL_PERMISSIONS:
                readyToStart = fnCheckPermissions();
                break;
        }

        // readyToStart is recomputed after the switch for every request code, so any permission
        // result, including the flash request with code 500, either starts the camera or closes
        // the form.
        readyToStart = fnCheckPermissions();

        if (readyToStart) {
            initControls(PublicVals.getSDKKey());
        } else {
            StopAndCloseForm();
        }
    }

    /**
     * Decodes the JPEG, rotates it 90 degrees, maps the focus box from screen to bitmap pixels,
     * crops it and shrinks it so neither side exceeds 800. Gives null when data has 10 bytes or
     * fewer, the camera size is 10 or less on a side, or a step in the try block throws.
     */
    public Bitmap CropAndRotateImage(byte[] data, int yDec, int xDec, int focusWidth, int focusheight) {
        Bitmap result = null;

        if (data.length > 0 && data.length > 10 && gCameraSize.getWidth() > 10 && gCameraSize.getHeight() > 10) {

            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

            Matrix m = new Matrix();
            m.postRotate(90);

            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);

            // Screen-to-bitmap scale factors: a 1280 by 720 photo rotated to 720 by 1280 on a 1080
            // by 1920 screen gives about 0.667 for both, so a box top at 300 screen pixels becomes
            // realY 200.
            double y = bmp.getHeight() * 1.0 / gScreenSize.getHeight();
            double x = bmp.getWidth() * 1.0 / gScreenSize.getWidth();

            int realY = (int) (yDec * y);

            try {
                int realHeight = (int) (focusheight * y);

                int sH = realY + realHeight;

                // If the box overruns the bottom, it moves up by the overrun plus 1 and keeps its
                // height. For example, realY 1000, height 400 and bitmap height 1280 give delta
                // 121, realY 879 and height 400.
                if (sH > bmp.getHeight()) {
                    int delta = sH - bmp.getHeight();
                    delta = delta + 1;

                    realY = realY - delta;
                }

                int realX = (int) (xDec * x);
                int realWidth = (int) (focusWidth * x);

                int sW = realX + realWidth;

                // The same shift applies horizontally: the box moves left by its overrun plus 1
                // and keeps its width.
                if (sW > bmp.getWidth()) {
                    int delta = sW - bmp.getWidth();
                    delta = delta + 1;

                    realX = realX - delta;
                }

                // resample is the smallest integer divisor that brings both sides to 800 or less.
                // For a 1700 by 500 box, 2 gives 850, still too wide, so 3 is used and the result
                // is 566 by 166.
                int resample = 1;
                int w = 800;
                int h = 800;

                while (realWidth / resample > w || realHeight / resample > h) {
                    resample++;
                }

                if (bmp.getWidth() > 0 && bmp.getHeight() > 0) {

                    // createBitmap throws if the rectangle still falls outside the bitmap, for
                    // example a negative realY after the shift; the catch then gives null.
                    bmp = Bitmap.createBitmap(bmp, realX, realY, realWidth, realHeight);

                    int ww = bmp.getWidth() / resample;
                    int hh = bmp.getHeight() / resample;

                    // With filtering off the downscale samples the nearest pixels.
                    result = Bitmap.createScaledBitmap(bmp, ww, hh, false);
                }

            } catch (Exception ex) {

                result = null;
            }
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Sets the cancel flag, closes the form and then reports Back through the SDK class;
        // onClickCardBack does the same for an on-screen button.
        PublicVals.setCancelByUser(true);
        StopAndCloseForm();
        PublicVals.getLocalLiveSdkClass().CallEventGlobal(IdentityVerificationSDK_EventListener.enmResult.Back);
    }

    public void onClickCardBack(View v) {
        PublicVals.setCancelByUser(true);
        StopAndCloseForm();
        PublicVals.getLocalLiveSdkClass().CallEventGlobal(IdentityVerificationSDK_EventListener.enmResult.Back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PublicVals.getResourceIdByName(R.layout.frmcamerascannermrz, "layout", "frmcamerascannermrz"));

        txtHeader = findViewById(PublicVals.getResourceIdByName(R.id.Header, "id", "Header"));
        txtHeader.setText(SDKStrings.getMRZ_header());

        textViewMSG = findViewById(PublicVals.getResourceIdByName(R.id.textViewMSGmrz, "id", "textViewMSGmrz"));
        textViewMSG.setText(SDKStrings.getMRZ_hitBox());

        textAboutMRZ = findViewById(PublicVals.getResourceIdByName(R.id.textAboutMRZ, "id", "textAboutMRZ"));
        textAboutMRZ.setText(SDKStrings.getMRZ_aboutBox());

        gHasFocus = false;

        if (fnGetPermissions(false)) {
            initControls(PublicVals.getSDKKey());
        }

        // These are set after initControls, but mPicture reads them only after a tap, so they are
        // in place by then.
        gCardStateOCR = IdentityVerificationSDK_EventListener.enmCardStateOCR.csFront;
        gScanNumber = 0;
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets the cancel flag and closes here, then the event goes on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PublicVals.setCancelByUser(true);
            StopAndCloseForm();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The views are found in initControls, which waits while the camera permission is asked.
        if (wholeView == null) {
            return;
        }
        // Each side view takes half the space beside the focus box, which centres it: a 1080-wide
        // view with a 900-wide box gives 90 each. LeftView's width is then the x offset that the
        // crop uses.
        int w = (wholeView.getWidth() - focusView.getWidth()) / 2;
        ViewGroup.LayoutParams params = LeftView.getLayoutParams();
        params.width = w;

        LeftView.setLayoutParams(params);
        ViewGroup.LayoutParams params2 = RightView.getLayoutParams();
        params2.width = w;

        RightView.setLayoutParams(params2);
    }

    public void onclick_Cardwebsite(View v) {
        PublicVals.onclick_website(this);
    }

    public void onclick_TakeaPhoto(View v) {
        // The first tap disables the button: takePicture stops the preview, so a second call
        // would throw.
        if (this.mCamera == null || !this.btnTakeSelfie.isEnabled()) {
            return;
        }
        this.btnTakeSelfie.setEnabled(false);
        this.mCamera.takePicture(null, null, this.mPicture);
    }

    public void onclick_flash(View v) {
        // Devices without a flash return without touching the camera.
        boolean hasCameraFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        if (!hasCameraFlash) {
            return;
        }

        // The result of this request is not checked; the torch toggles either way.
        fnGetPermission(Manifest.permission.FLASHLIGHT, 500);

        Camera.Parameters params = this.mCamera.getParameters();

        // gisLighOn holds the torch state; initControls resets it to off when the camera opens.
        this.gisLighOn = !this.gisLighOn;

        if (this.gisLighOn) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        this.mCamera.setParameters(params);
    }
}
