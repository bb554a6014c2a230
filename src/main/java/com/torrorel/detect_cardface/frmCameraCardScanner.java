/*
 * Runs a portrait camera screen that captures an identity card and the face printed on it. Once
 * the camera permission is granted, initControls opens the camera and starts a preview whose
 * frames reach onPreviewFrame. A timer clears gFaceDetectBusy every three seconds, so only one
 * frame per period is cropped to the on-screen focus frame and searched for a face. When a face is
 * found, a full picture is taken, and mPicture crops the card and its face from it using the view
 * sizes, hands both to PublicVals and closes the form. onWindowFocusChanged sizes the side views
 * that center the focus frame.
 */
package com.torrorel.detect_cardface;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.torrorel.sdk.IdentityVerificationSDK_EventListener;
import com.torrorel.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class frmCameraCardScanner extends Activity  implements Camera.PreviewCallback{

    /**
     * Request code that onRequestPermissionsResult matches against the camera permission request.
     */
    private static final int ALL_PERMISSIONS = 101;
    /**
     * Torch state flipped by onclick_flash and reset to off by initControls.
     */
    private boolean gisLighOn = false;
    private Handler handler;
    private HandlerThread handlerThread;
    private TextView txtHeader;
    private TextView textViewMSG;
    private TextView textAboutPhotoID;
    private ImageView imgLogo;
    private Activity gActivity;
    private Camera mCamera;
    private CameraCardScanner mPreview;
    private int gWidth;
    private int gHeight;
    /**
     * Set by onPreviewFrame when it takes a frame and cleared only by the timer task, so it limits
     * face checks to one per timer period.
     */
    boolean gFaceDetectBusy = false;
    boolean gHasFocus = false;
    /**
     * Holds the last widened face box found in a preview frame; onCreate resets it to null.
     */
    private Rect gFaceRect =  null;
    private MyClassSize gScreenSize;
    private MyClassSize gCameraSize;
    /**
     * Screen width divided by camera width; for example, 720 over 1280 gives 0.5625.
     */
    private double gScreenToCameraRatio;
    private boolean gFocusOK = false;
    protected RelativeLayout wholeView;
    protected LinearLayout focusView;
    protected LinearLayout upperView;
    protected LinearLayout midView;
    protected RelativeLayout LeftView;
    protected RelativeLayout RightView;
    protected RelativeLayout lowerView;

    int gFaceCount = 0;
    int cMaxFaceCount = 20;
    /**
     * Preview crops must be strictly larger than 200x200, the same size that FaceDetect_GetMax
     * itself requires.
     */
    int cMinWidth = 200 ;
    int cMinHeight = 200;
    /**
     * Width of each side view in screen pixels, set in onWindowFocusChanged and used as the left
     * offset when cropping the taken picture.
     */
    int gLeftSize;

    private Timer mTimer;
    private TimerTask mTimerTask;
    private Handler mTimerHandler = new Handler();

    private boolean readyToStart = false;

    // the callback when a picture has been taken.
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // Rotating by 90 puts the picture in the portrait orientation of the screen, so the
            // ratios below can map screen pixels to picture pixels.
            Bitmap tempBitmap =  ImageUtil.RotateImage(BitmapFactory.decodeByteArray(data, 0, data.length), 90);
            double widthRatio = tempBitmap.getWidth() * 1.0 / gScreenSize.getWidth();
            double heightRatio = tempBitmap.getHeight() * 1.0 / gScreenSize.getHeight();

            Bitmap maxFaceImage = null;
            // Example: a rotated width of 1440 on a 720 wide screen gives widthRatio 2, so gLeftSize
            // 60 becomes left 120.
            int left = (int) (gLeftSize * widthRatio);
            // The top edge is the height of the upper view and the bottom adds the focus view's
            // height, so the crop matches the focus frame scaled to picture size.
            int top = (int) ((upperView.getHeight()) * heightRatio);
            int width = (int) (focusView.getWidth() * widthRatio);
            int right = left + width;
            int bottom = (int) ((upperView.getHeight() + focusView.getHeight()) * heightRatio);

            Bitmap cardImage = ImageUtil.CropImage(tempBitmap ,new Rect(left,top,right,bottom));
            // The face is searched again in the full-resolution card crop, because preview
            // coordinates do not match the picture's coordinates.
            maxFaceImage = ImageUtil.CropImage(cardImage ,faceDetection.FaceDetect_GetMax(cardImage));

            if (maxFaceImage != null){

            	// Both images are stored before the form closes.
            	PublicVals.setFaceOnCard(cardImage, maxFaceImage);
                StopAndCloseForm();

            } else if (mCamera != null) {
                // takePicture stopped the preview: start it again so the next frames are checked.
                camera.startPreview();
            }

        }
    };

    /**
     * Order is timer, camera, then close. CloseForm runs only while the form is not finishing, so
     * repeated calls after the first do nothing.
     */
    private void StopAndCloseForm(){
        // Stopping the timer first means no reset of gFaceDetectBusy is scheduled after the camera
        // is released.
        stopTimer();
        if (!isFinishing()) {
            releaseCamera();
            PublicVals.CloseForm(this, IdentityVerificationSDK_EventListener.Workflow.PhotoId_Match);
        }
    }
   
    
    /**
     * Same sequence as onBackPressed: mark the cancel, close the form, then raise the Back event.
     */
    public void onClickCardBack(View v){

               PublicVals.setCancelByUser(true);
                StopAndCloseForm();
                PublicVals.getLocalLiveSdkClass().CallEventGlobal(IdentityVerificationSDK_EventListener.enmResult.Back);

    }

    /**
     * Requests every permission in the array without checking which ones are already granted.
     */
    private void fnGetPermission(String[] permissionsArry,int permissionCode) {
        ActivityCompat.requestPermissions(this, permissionsArry, permissionCode);
    }

    /**
     * requestPermissions answers later through onRequestPermissionsResult, so the value returned
     * here is the grant state at the moment of the call.
     */
    private boolean fnGetPermission(String permission,int permissionCode) {

        if (!fnCheckPermission(permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, permissionCode);
            return fnCheckPermission(permission);
        }else // permission is ok
            return true;
    }

    private boolean fnCheckPermission(String permission) {
        return  ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when the camera permission is granted, which is the one permission this screen
     * checks.
     */
    private boolean fnCheckPermissions(){

        List<String> permissionNeeded = new ArrayList<String>();
        permissionNeeded.clear();

        if (!fnCheckPermission(Manifest.permission.CAMERA))
            permissionNeeded.add(Manifest.permission.CAMERA);

        return (permissionNeeded.size()<=0);
    }

    /*
    request the permissions and when one of the permission is missing then returns false otherwise returns true
     */
    private boolean fnGetPermissions(boolean firstTime){

        List<String> permissionNeeded = new ArrayList<String>();
        permissionNeeded.clear();

        // add all needed permission
        if (!fnCheckPermission(Manifest.permission.CAMERA))
            permissionNeeded.add(Manifest.permission.CAMERA);


        // convert the needed permission to an arry
        // request them all

        if (permissionNeeded.size()>0 ){
            String p[] = new String[permissionNeeded.size()];
            for (int i = 0; i < permissionNeeded.size(); i++)
                p[i] = permissionNeeded.get(i);

            fnGetPermission(p,ALL_PERMISSIONS);

            // With firstTime true, the method runs a second pass with false; that pass requests
            // again if the permission is still missing and returns false.
            if (firstTime)
                return fnGetPermissions(false);
            else
                return false;
        } else
            return true;
    }

    /**
     * The steps run in order: orientation, face SDK, views, camera setup, preview with callback,
     * timer, then the sizes used for cropping.
     */
    private void initControls(String sdkKey)
    {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        gActivity = this;
        gFocusOK = false;
        gisLighOn = false;
                        
        // If the SDK cannot start, the activity finishes before any camera is opened or any view
        // is looked up.
        if (!PublicVals.InitFaceSDK()) {
            finish();
            return;
        }

        handlerThread = new HandlerThread("ExampleVendor FaceDetect");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        wholeView = findViewById(PublicVals.getResourceIdByName(R.id.wholeview, "id", "wholeview"));
        upperView = findViewById(PublicVals.getResourceIdByName(R.id.upperview, "id", "upperview"));
        midView = findViewById(PublicVals.getResourceIdByName(R.id.MidView, "id", "MidView"));
        LeftView = findViewById(PublicVals.getResourceIdByName(R.id.MidLeftView, "id", "MidLeftView"));
        focusView = findViewById(PublicVals.getResourceIdByName(R.id.fucosview, "id", "fucosview"));
        RightView = findViewById(PublicVals.getResourceIdByName(R.id.MidRigthView, "id", "MidRigthView"));
        lowerView = findViewById(PublicVals.getResourceIdByName(R.id.lowerView, "id", "lowerView"));

        // Create an instance of Camera
        mCamera = getCameraInstance();
        // Without a camera the form is closed through CloseForm, and the rest of the setup is
        // skipped.
        if (mCamera == null) {
            StopAndCloseForm();
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        // Both the preview size and the picture size come from cTools for a 1280x720 target before
        // the parameters are applied.
        MyClassSize maximizedPreviewSize = cTools.getOptimalPreviewSize(mCamera, 1280, 720);
        params.setPreviewSize(maximizedPreviewSize.getWidth(), maximizedPreviewSize.getHeight());
        MyClassSize maximizedPictureSize = cTools.getOptimalPictureSize(mCamera, 1280, 720);
        params.setPictureSize(maximizedPictureSize.getWidth(), maximizedPictureSize.getHeight());
        Camera.Size previewSize = params.getPreviewSize();

        // set the focus mode, preferring continuous video
        List<String> focusModes = params.getSupportedFocusModes();
        // Continuous video focus is preferred, then continuous picture, then auto; if none is
        // supported, the camera keeps its default mode.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        else if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        else if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

        // set Camera parameters
        mCamera.setParameters(params);
        gWidth = previewSize.width;
        gHeight =  previewSize.height;



        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Create our Preview view and set it as the content of our activity.
        mPreview = new CameraCardScanner(this, mCamera,this);
        FrameLayout preview = findViewById(PublicVals.getResourceIdByName(R.id.camPreview,"id","camPreview"));
        preview.addView(mPreview);
        // The callback is set before the preview starts so the first frames reach onPreviewFrame.
        // gFaceDetectBusy starts false, so the first frame is checked at once.
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();

        startTimer();

        // Preview callbacks arrive on the looper of the thread that opened the camera, here the
        // main thread, so they run only after this method returns and these sizes are set.
        gScreenSize = PublicVals.GetScreenSize(this);
        gCameraSize = PublicVals.GetCameraSize(mCamera);
        gScreenToCameraRatio = gScreenSize.getWidth() * 1.0 / gCameraSize.getWidth();
        gFaceCount = 0;

    }

    /** A safe way to get an instance of the Camera object. */
    public static Camera getCameraInstance(){
        // Any exception from Camera.open leaves c null, and callers treat null as no camera.
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }
    
    private void releaseCamera(){
        if (mCamera != null){
            // The callback is cleared before release so no frame arrives for a released camera.
            // Setting mCamera to null makes later calls skip the release.
            mCamera.setPreviewCallback(null);
            mCamera.release();        // release the camera for use by other
            // applications
            mCamera = null;
        }
    }

    /**
     * Clears gFaceDetectBusy every 3000 ms, starting after 1 ms, so at most one preview frame is
     * checked per period. The reset is posted to mTimerHandler rather than run on the Timer
     * thread.
     */
    private void startTimer() {
        mTimer = new Timer();

        mTimerTask = new TimerTask() {
            public void run() {
                mTimerHandler.post(new Runnable() {
                    public void run() {
                        // allow the next preview frame to be checked
                        gFaceDetectBusy = false;
                    }
                });

            }};

        // The first run comes after 1 ms, then one run every 3000 ms, until stopTimer cancels the
        // timer.
        mTimer.schedule(mTimerTask, 1, 3000);
    }

    private void stopTimer(){
        if(mTimer != null){
            // Cancelling is harmless when repeated, so onDestroy can call stopTimer again after
            // StopAndCloseForm.
            mTimer.cancel();
            mTimer.purge();
        }
    }

    @Override
    public void onBackPressed(){
        // The cancel flag is set before closing so that CloseForm runs with it already set.
        PublicVals.setCancelByUser(true);
        StopAndCloseForm();

        PublicVals.getLocalLiveSdkClass().CallEventGlobal(IdentityVerificationSDK_EventListener.enmResult.Back);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(PublicVals.getResourceIdByName(R.layout.frmcamerascannercard,"layout","frmcamerascannercard"));

        // first set the logo of the client
        imgLogo = findViewById(PublicVals.getResourceIdByName(R.id.imgLogo,"id","imgLogo"));
        imgLogo.setBackground(PublicVals.getLogo(this));

        // second set the header text with the correct language
        txtHeader = findViewById(PublicVals.getResourceIdByName(R.id.Header,"id","Header"));
        txtHeader.setText(SDKStrings.getPhotoID_header());

        // third set the textViewMsg text  with the correct language
        textViewMSG = findViewById(PublicVals.getResourceIdByName(R.id.textViewMSG,"id","textViewMSG"));
        textViewMSG.setText(SDKStrings.getPhotoID_hitBox());

        // The last one set the Info box's text with the correct language
        textAboutPhotoID = findViewById(PublicVals.getResourceIdByName(R.id.textAboutPhotoID,"id","textAboutPhotoID"));
        textAboutPhotoID.setText(SDKStrings.getPhotoID_aboutBox());

        // Clears any face box and focus state left from an earlier instance of the screen.
        gFaceRect = null; gHasFocus = false;

        // Initializes at once only when the camera permission is already granted; otherwise
        // onRequestPermissionsResult calls initControls after the user answers.
        if (fnGetPermissions(false))
            initControls(PublicVals.getSDKKey());

    }

    @Override
    protected void onDestroy() {
        // Covers screens that end without StopAndCloseForm. Both calls do nothing further when the
        // timer and camera are already stopped.
        stopTimer();
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handling back
        if( keyCode == KeyEvent.KEYCODE_BACK ) {

            PublicVals.setCancelByUser(true);
            StopAndCloseForm();

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {

        // This method will provide the byte[] from the preview layout.

        if (!gFaceDetectBusy) {

            // The flag is set before the work, so frames arriving before the next timer tick are
            // skipped. The flag and the timer reset both run on the main thread.
            gFaceDetectBusy = true;
            // Crops the frame to the focus view region using the upper view's height and the left
            // view's width, rotating it by 90 to match the portrait screen.
            Bitmap bmp_rotated = ImageUtil.CropAndRotateImage_onPreviewFrame(bytes, gCameraSize, gScreenSize, 90,upperView.getHeight(),LeftView.getWidth(),focusView.getWidth(),focusView.getHeight());

            if (bmp_rotated != null && bmp_rotated.getWidth() > cMinWidth && bmp_rotated.getHeight()> cMinHeight) {

                Rect tempRect = faceDetection.FaceDetect_GetMax(bmp_rotated);
                if (tempRect != null){
                gFaceRect = tempRect;
                // takePicture stops the preview. mPicture restarts it when no usable face is cut
                // from the picture.
                mCamera.takePicture(null, null, mPicture);
                }
            }

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the result of the camera request sets the ready flag here.
        if (requestCode == ALL_PERMISSIONS)
            readyToStart = fnCheckPermissions();

        // Whatever the request code, the camera permission is checked again: if granted,
        // initControls runs; otherwise the form closes.
        if (readyToStart = fnCheckPermissions()){
            initControls(PublicVals.getSDKKey());
        }else {
            StopAndCloseForm();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The views are found in initControls, which waits while the camera permission is asked.
        if (wholeView == null) return;
        // Example: a whole view 720 wide and a focus view 600 wide give 60 for each side view,
        // which centers the focus frame.
        int leftRightWith = (wholeView.getWidth() - focusView.getWidth()) / 2;
        gLeftSize = leftRightWith;
        ViewGroup.LayoutParams lmParams = LeftView.getLayoutParams();
        lmParams.width = leftRightWith;
        LeftView.setLayoutParams(lmParams);
        ViewGroup.LayoutParams rLayoutParams = RightView.getLayoutParams();
        rLayoutParams.width = leftRightWith;
        RightView.setLayoutParams(rLayoutParams);
    }
    
    public void onclick_Cardwebsite(View v){
         PublicVals.onclick_website(this);
    }

    public void onclick_flash(View v){
        // Runs only on devices that report a camera flash, toggling between torch and off on each
        // click.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

            fnGetPermission(Manifest.permission.FLASHLIGHT,500);

            // The current parameters are read, changed only in flash mode, and written back, so
            // other camera settings are kept.
            Camera.Parameters  p = mCamera.getParameters();
            if (!gisLighOn){
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                gisLighOn = true;
            } else {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                gisLighOn = false;
            }

            mCamera.setParameters(p);
        }
    }





}
