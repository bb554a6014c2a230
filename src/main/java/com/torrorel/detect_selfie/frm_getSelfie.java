/*
 * Runs the selfie capture screen. Once the layout is measured it checks the camera permission,
 * opens the camera with chosen preview and picture sizes, and draws a mask with an oval window
 * whose rectangle is mapped into camera coordinates as gOvalRect. In auto mode each preview frame
 * is rotated and passed with that rectangle to face detection, and a Success or GazeError result
 * takes a picture; in manual mode the button takes it. Both paths end in mPicture, which stores
 * the cropped oval in PublicVals and closes the form. PreviewFrameBusy gates capture so only one
 * picture is requested, and the camera is released through StopAndCloseForm or onDestroy.
 */
package com.torrorel.detect_selfie;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torrorel.a_faceDetection.faceDetection;
import com.torrorel.othertools.ImageUtil;
import com.torrorel.othertools.MyClassSize;
import com.torrorel.othertools.PublicVals;
import com.torrorel.othertools.SDKStrings;
import com.torrorel.othertools.cTools;
import com.torrorel.othertools.sdkInterface;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener;
import com.torrorel.sdk.IdentityVerificationSDK_Interface;
import com.torrorel.sdk.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class frm_getSelfie extends Activity implements Camera.PreviewCallback {
    /**
     * Static so the caller can set it through setSelfieState before the activity starts; if it is
     * never set it stays null, SelfieIsAutoMode returns false and the screen runs in manual mode.
     */
    private static IdentityVerificationSDK_EventListener.enmSelfieState gSelfieState;
    private static final int REQUEST_PERMISSION_AUDIO_RECORDING = 9029;
    private static final int REQUEST_PERMISSION_CAMERA = 13398;
    private static final int REQUEST_PERMISSION_LOCATION = 26505;
    private static final int REQUEST_PERMISSION_NETWORK = 17767;
    private static final int REQUEST_PERMISSION_HARDWARE_ID = 22136;
    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 4660;
    private static final int ALL_PERMISSIONS = 101;
    /**
     * Index passed to Camera.open in getCameraInstance.
     */
    private static final int CAMERA_ID = 1;

    private Activity gActivity;
    private Camera mCamera;
    private CameraSelfie mPreview;

    private Handler handler;

    private HandlerThread handlerThread;

    private RelativeLayout frmMainSelfie;

    private MyClassSize gScreenSize, gCameraSize, gPictureSize;
    private RelativeLayout pnlTakeSelfie;
    ImageButton btnTakeSelfie;
    private TextView txtSelfieHeader, txtHoldFace, txtTakeSelfie;


    private ImageView gImgOval;
    /**
     * Set before any takePicture call and never cleared on that path, so after a capture both
     * onPreviewFrame and onclick_Selfie ignore further input.
     */
    private boolean PreviewFrameBusy = false;


    /**
     * Oval window in camera-frame coordinates, filled by getOvalSelfie; onPreviewFrame and
     * mPicture read it, so it must be set before either callback runs.
     */
    private Rect gOvalRect = null;
    private int gFaceCount = 0;

    /**
     * The && chain stops at the first denial, so network and storage are only requested once the
     * camera permission is granted.
     */
    private boolean checkPermission() {
        return checkPermissionCamera() && checkPermissionNetwork() && checkPermissionWriteExternalStorage();
    }

    private boolean fnCheckPermission(String sPermission) {
        int iCheckResult = ContextCompat.checkSelfPermission(
                frm_getSelfie.this,
                sPermission);
        return iCheckResult == PackageManager.PERMISSION_GRANTED;
    }

    private boolean fnCheckPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        listPermissionsNeeded.clear();
        if (!fnCheckPermission(Manifest.permission.CAMERA))
            listPermissionsNeeded.add(Manifest.permission.CAMERA);

        return listPermissionsNeeded.size() <= 0;
    }


    private void fnGetPermission(String[] sPermissions, int iRequestCode) {

        ActivityCompat.requestPermissions(frm_getSelfie.this,
                sPermissions,
                iRequestCode);
    }

    /**
     * Requests the permission only when it is missing, then returns the result of a second check
     * made right after the request call.
     */
    private boolean fnGetPermission(String sPermission, int sRequestCode) {
        boolean bResult = fnCheckPermission(sPermission);
        if (!bResult) {
            ActivityCompat.requestPermissions(frm_getSelfie.this,
                    new String[]{sPermission},
                    sRequestCode);
            bResult = fnCheckPermission(sPermission);
        }
        return bResult;
    }

    /**
     * Only CAMERA is checked. With requestAgain true, a missing permission is requested and checked
     * once more through the false branch, which returns false if it is still missing.
     */
    private boolean fnGetPermissions(boolean requestAgain) {
        List<String> listPermissionsNeeded = new ArrayList<>();
        listPermissionsNeeded.clear();
        if (!fnCheckPermission(Manifest.permission.CAMERA))
            listPermissionsNeeded.add(Manifest.permission.CAMERA);

        if (listPermissionsNeeded.size() > 0) {
            String[] sListPermission = new String[listPermissionsNeeded.size()];
            for (int i = 0; i < listPermissionsNeeded.size(); i++)
                sListPermission[i] = listPermissionsNeeded.get(i);

            // ALL_PERMISSIONS is the request code that onRequestPermissionsResult receives once
            // the user has answered.
            fnGetPermission(sListPermission, ALL_PERMISSIONS);
            if (requestAgain)
                return fnGetPermissions(false);
            else
                return false;
        }
        return true;
    }

    private void fnSetSelfieOval(ImageView imgOval, int iMaxWidth, int iMaxHeight) {
        if (mCamera == null) return; // initControls stopped early: no camera sizes to map the oval to
        imgOval.setScaleType(ImageView.ScaleType.FIT_XY);
        // Builds the mask at the laid-out view size; getOvalSelfie also sets gOvalRect, which is
        // why initControls must run first to fill gScreenSize and gCameraSize.
        imgOval.setImageBitmap(getOvalSelfie(iMaxWidth, iMaxHeight));
        while (gOvalRect == null) ;
    }

    private boolean SelfieIsAutoMode() {
        return gSelfieState == IdentityVerificationSDK_EventListener.enmSelfieState.ssAuto;
    }

    /**
     * Does nothing once the form is finishing, so a repeated back press or a second close request
     * after a capture is a no-op.
     */
    private void StopAndCloseForm() {
        if (!isFinishing()) {
            releaseCamera();
            PublicVals.CloseForm(frm_getSelfie.this, IdentityVerificationSDK_EventListener.Workflow.Selfie_Match);
        }
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    public static Camera getCameraInstance() {
        // Any exception from Camera.open leaves c null, and initControls closes the form when it
        // sees null.
        Camera c = null;
        try {
            c = Camera.open(CAMERA_ID); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }


    @Override
    public void onBackPressed() {
        // The cancel flag is set before the form closes, and only then is the Back result sent;
        // onKeyDown closes the form without sending this event.
        PublicVals.setCancelByUser(true);
        StopAndCloseForm();
        PublicVals.getLocalLiveSdkClass().CallEventGlobal(IdentityVerificationSDK_EventListener.enmResult.Back);
    }

    @Override
    protected final void onResume() {
        super.onResume();
    }

    private Bitmap getOvalSelfie(int iWidth, int iHeight) {
        Bitmap alteredBitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        // The oval is 9/20 of the width, rounded down by integer division, with a 1.6
        // height-to-width ratio. For 1080x1920: 1080/20=54, 54*9=486 wide, 777.6 high,
        // x=(1080-486)/2=297.
        float fOvalWidth = ((iWidth / 20) * 9);
        float fHeight = (float) (fOvalWidth * 1.6);
        int x = (int) (iWidth - fOvalWidth) / 2;
        // The cast truncates fHeight/7 before the multiply, so y sits at about 4/7 of the oval
        // height below the top; for 777.6 that is 111*4=444, giving picRect (297,444,783,1221).
        int y = (int) (fHeight / 7) * 4;
        Rect picRect = new Rect();
        picRect.left = x;
        picRect.top = y;
        picRect.right = (int) (x + fOvalWidth);
        picRect.bottom = (int) (y + fHeight);
        RectF ovalRect = new RectF();
        ovalRect.set(x, y, (int) (x + fOvalWidth), (int) (y + fHeight));
        // Only the camera-space copy is kept, because the preview and picture callbacks work on
        // camera frames, not screen pixels.
        gOvalRect = ImageUtil.ScreenRectToCameraRect(gScreenSize, gCameraSize, picRect);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(alteredBitmap);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        // The red fill only marks alpha. The following SRC_OUT drawColor keeps colour only where
        // the bitmap is still transparent, so the oval becomes a see-through hole and the red
        // never shows.
        canvas.drawOval(ovalRect, paint);
        /*** Fill everything outside the oval with the background colour ***/
        canvas.drawColor(IdentityVerificationSDK_Interface.getLivenessBackgroungColor(), PorterDuff.Mode.SRC_OUT);

        /*** Border selfie ***/
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(IdentityVerificationSDK_Interface.getOvalStrokePathEffect());
        int strokeWidth = IdentityVerificationSDK_Interface.getOvalStrokeSize();
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(IdentityVerificationSDK_Interface.getOvalColor()
        );
        // The path is grown by strokeWidth on every side, and the stroke is centred on it, so the
        // border lies between half and one and a half stroke widths outside the hole.
        ovalRect.set(x - strokeWidth, y - strokeWidth, (int) (x + (fOvalWidth) + strokeWidth),
                (int) (y + fHeight + strokeWidth));
        canvas.drawOval(ovalRect, mPaint);
        return alteredBitmap;
    }


    private void initControls(String licenseKey) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        gActivity = this;
        gOvalRect = null;
        // If the face SDK fails to start the activity just finishes; mCamera stays null, so
        // fnSetSelfieOval returns at once.
        if (!PublicVals.InitFaceSDK()) {
            finish();
            return;
        }
        // Clears any face left from an earlier run, so a closed form without a capture leaves
        // null.
        PublicVals.setFaceOnSelfie(null);
        handlerThread = new HandlerThread("Acme Selfie faceDetect");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // Create an instance of Camera
        mCamera = getCameraInstance();
        if (mCamera == null) {
            StopAndCloseForm();
            return;
        }
        // set Camera parameters
        Camera.Parameters params = mCamera.getParameters();
        // The 1280x720 target goes to cTools, which picks a supported size; preview and picture
        // sizes are chosen separately.
        MyClassSize bestSize = cTools.getOptimalPreviewSize(mCamera, 1280, 720);
        params.setPreviewSize(bestSize.getWidth(), bestSize.getHeight());
        MyClassSize bestPictureSize = cTools.getOptimalPictureSize(mCamera, 1280, 720);
        params.setPictureSize(bestPictureSize.getWidth(), bestPictureSize.getHeight());

        List<String> FocusModes = params.getSupportedFocusModes();
        // Focus modes are tried in order continuous video, continuous picture, auto; if none is
        // supported the camera default stays.
        if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            // set the focus mode
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // set the focus mode
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            // set the focus mode
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // set Camera parameters
        mCamera.setParameters(params);
        final DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // initialize camera view and add to screen
        mPreview = SelfieIsAutoMode() ? new CameraSelfie(this, mCamera, this) : new CameraSelfie(this, mCamera, null);
        FrameLayout preview = findViewById(PublicVals.getResourceIdByName(R.id.selfiePreview, "id",
                "selfiePreview"));
        preview.addView(mPreview);

        // Only auto mode gets frames in onPreviewFrame; manual mode relies on onclick_Selfie.
        if (SelfieIsAutoMode())
            mCamera.setPreviewCallback(this);
        else
            mCamera.setPreviewCallback(null);
        mCamera.startPreview();
        // These sizes are read after startPreview so they reflect the parameters just applied;
        // getOvalSelfie and both capture callbacks depend on them.
        gScreenSize = PublicVals.GetScreenSize(this);
        gCameraSize = PublicVals.GetCameraSize(mCamera);
        gPictureSize = PublicVals.GetPicturSize(mCamera);
        gFaceCount = 0;
    }

    public static void setSelfieState(IdentityVerificationSDK_EventListener.enmSelfieState sSelfieState) {
        gSelfieState = sSelfieState;
    }


    private void preINIT() {
        PreviewFrameBusy = false;
        PublicVals.setSelfieActivity(this);
        gOvalRect = null;
        pnlTakeSelfie = findViewById(PublicVals.getResourceIdByName(R.id.pnlTakeSelfie, "id",
                "pnlTakeSelfie"));
        // Auto mode hides the manual capture panel; the button is only looked up and styled in
        // manual mode.
        if (SelfieIsAutoMode())
            pnlTakeSelfie.setVisibility(View.INVISIBLE);
        else {
            btnTakeSelfie = findViewById(PublicVals.getResourceIdByName(R.id.btnTakeSelfie, "id",
                    "btnTakeSelfie"));
            btnTakeSelfie.setBackground(sdkInterface.getButtonRecordeBackground());
        }

        gImgOval = findViewById(PublicVals.getResourceIdByName(R.id.ALLImageFaceForOval, "id",
                "ALLImageFaceForOval"));
        txtSelfieHeader = findViewById(PublicVals.getResourceIdByName(R.id.SelfieHeader, "id", "SelfieHeader"));
        txtSelfieHeader.setText(SDKStrings.getSelfie_header());

        txtHoldFace = findViewById(PublicVals.getResourceIdByName(R.id.HoldFace, "id", "HoldFace"));
        txtHoldFace.setText(SDKStrings.getSelfie_hitBox());
        txtTakeSelfie = findViewById(PublicVals.getResourceIdByName(R.id.TakeSelfie, "id", "TakeSelfie"));
        txtTakeSelfie.setText(SDKStrings.getSelfie_takeSelfie());

        frmMainSelfie = findViewById(PublicVals.getResourceIdByName(R.id.frmMainSelfie, "id",
                "frmMainSelfie"));
        // Posted so the runnable runs from the message queue after setContentView, when the root
        // view reports its laid-out width and height for the oval mask.
        frmMainSelfie.post(new Runnable() {
            @Override
            public void run() {
                int iViewWidth = frmMainSelfie.getWidth();
                int iViewHeight = frmMainSelfie.getHeight();

                // If the camera permission is missing, fnGetPermissions(false) requests it and
                // returns false; setup then continues in onRequestPermissionsResult instead.
                if (fnGetPermissions(false)) {
                    initControls(PublicVals.getSDKKey());
                    fnSetSelfieOval(gImgOval, iViewWidth, iViewHeight);
                }


            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(PublicVals.getResourceIdByName(R.layout.activity_getselfie, "layout",
                "activity_getselfie"));
        preINIT();
    }

    @Override
    protected void onDestroy() {
        // releaseCamera does nothing when StopAndCloseForm has already released the camera.
        releaseCamera();
        if (handlerThread != null) handlerThread.quitSafely();
        super.onDestroy();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared before release so no frame is delivered to a released
            // camera; nulling mCamera makes later calls and onclick_Selfie see no camera.
            mCamera.setPreviewCallback(null);
            mCamera.release(); // release the camera for other applications
            mCamera = null;
        }
    }

    protected boolean checkPermissionCamera() {
        return fnGetPermission(Manifest.permission.CAMERA,
                REQUEST_PERMISSION_CAMERA);
    }

    protected boolean checkPermissionLocation() {
        return fnGetPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                REQUEST_PERMISSION_LOCATION) && fnGetPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                REQUEST_PERMISSION_LOCATION);
    }

    protected boolean checkPermissionHardwareId() {
        return fnGetPermission(Manifest.permission.READ_PHONE_STATE,
                REQUEST_PERMISSION_HARDWARE_ID);
    }

    protected boolean checkPermissionNetwork() {
        return fnGetPermission(Manifest.permission.INTERNET,
                REQUEST_PERMISSION_NETWORK);
    }

    protected boolean checkPermissionWriteExternalStorage() {
        // From API 33 on this permission is not requested and counts as granted.
        if (Build.VERSION.SDK_INT < 33) {
            return fnGetPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else {
            return true;
        }
    }

    protected boolean checkPermissionAudio() {
        return fnGetPermission(Manifest.permission.RECORD_AUDIO,
                REQUEST_PERMISSION_AUDIO_RECORDING);
    }

    /**
     * The single picture callback used by both the auto path in onPreviewFrame and the manual
     * button.
     */
    private final Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The face must be stored before StopAndCloseForm reports the workflow as closed. The
            // crop uses the camera-space oval and the same -90 rotation as the preview frames.
            PublicVals.setFaceOnSelfie(ImageUtil.CropAndRotateImage_ImageTakePhoto(data,gScreenSize, gPictureSize, -90,
                    gOvalRect.top, gOvalRect.left, gOvalRect.width(), gOvalRect.height()));
            StopAndCloseForm();
        }
    };

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // Frames that arrive while one is being checked, or after a picture was requested, are
        // dropped.
        if (!PreviewFrameBusy) {
            PreviewFrameBusy = true;
            // Frames are rotated by -90 into the same orientation that gOvalRect is expressed in.
            Bitmap bitmap = ImageUtil.GetImageAndRotate(bytes, gCameraSize, -90);
            if (bitmap != null) {
                ImageUtil.drawTestBox(bitmap, gOvalRect);

                PublicVals.enmFaceResult faceResult = faceDetection.FaceDetect_Check(bitmap
                        , new Rect(gOvalRect.left, gOvalRect.top, gOvalRect.right, gOvalRect.bottom));
                Log.i("onPreviewFrame", String.valueOf(faceResult));
                // GazeError is accepted just like Success, so a face inside the oval triggers
                // capture even with a gaze complaint.
                if (faceResult == PublicVals.enmFaceResult.Success
                        || faceResult == PublicVals.enmFaceResult.GazeError) {
                    mCamera.takePicture(null, null, mPicture);
                    return;
                }
            }
            // Reached on a null bitmap or any other detection result, reopening the gate for the
            // next frame.
            PreviewFrameBusy = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PublicVals.setCancelByUser(true);
            StopAndCloseForm();
        }
        // The key is still passed on to the base class after the form is closed.
        return super.onKeyDown(keyCode, event);
    }

    private boolean readyToStart = false;


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {
            case ALL_PERMISSIONS: {
                readyToStart = fnCheckPermissions();
            }
        }

        // Whatever the request code, readiness is decided by whether CAMERA is now granted; a
        // denial closes the form.
        readyToStart = fnCheckPermissions();

        if (readyToStart) {
            initControls(PublicVals.getSDKKey());
            // the oval rectangle is needed by the preview and picture callbacks
            fnSetSelfieOval(gImgOval, frmMainSelfie.getWidth(), frmMainSelfie.getHeight());
        } else
            StopAndCloseForm();
    }

    public void onclick_Selfiewebsite(final View pView) {
        PublicVals.onclick_website(frm_getSelfie.this);
    }

    public void onClickCardBack(final View _v) {
        PublicVals.setCancelByUser(true);
        StopAndCloseForm();
        PublicVals.getLocalLiveSdkClass().CallEventGlobal(IdentityVerificationSDK_EventListener.enmResult.Back);
    }

    public void onclick_Selfie(View view) {
        // One picture per form: a second tap, or one once the camera is released, does nothing.
        if (mCamera == null || PreviewFrameBusy) return;
        // Setting the shared flag also stops auto-mode frames from requesting a second picture.
        PreviewFrameBusy = true;
        mCamera.takePicture(null, null, mPicture);
    }
}
