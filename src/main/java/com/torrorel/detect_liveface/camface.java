/*
 * Runs the liveness capture screen. onCreate sets the layout and, once camera, internet and (below
 * API 33) external-storage permissions are held, INITControls registers the activity with
 * PublicVals and adds one of two camera fragments, chosen by PublicVals.getUseCamea2().
 * Permissions are either already held or arrive through onRequestPermissionsResult, which closes
 * the form when any is still missing. The onclick_ handlers forward start and close to the active
 * fragment. Back, close, pause and leaving the app all end the session through FinishWithBTNs;
 * pause and leave only do so once permissions are granted.
 */
package com.torrorel.detect_liveface;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.torrorel.detect_liveface.camera.fragment.FragmentController1;
import com.torrorel.detect_liveface.camera.fragment.FragmentController2;
import com.torrorel.othertools.PublicVals;
import com.torrorel.othertools.SDKStrings;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener;
import com.torrorel.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class camface extends AppCompatActivity {
    private static final int REQUEST_PERMISSION_NETWORK = 17767;
    private static final int REQUEST_PERMISSION_HARDWARE_ID = 22136;
    private static final int REQUEST_PERMISSION_LOCATION = 26505;
    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 0x1234;
    private static final int REQUEST_PERMISSION_AUDIO_RECORDING = 0x2345;
    private static final int REQUEST_PERMISSION_CAMERA = 0x3456;
    private static final int ALL_PERMISSIONS = 101;
    private FragmentActivity gFragmentActivity;
    /**
     * At most one of the two fragments is created, picked by PublicVals.getUseCamea2() in
     * INITControls; both stay null until then and again after FinishWithBTNs.
     */
    private FragmentController1 gCameraFragment1 = null;
    private FragmentController2 gCameraFragment2 = null;
    /**
     * Kept from onCreate because INITControls may run later, from onRequestPermissionsResult, and
     * still has to tell a fresh start from a recreation.
     */
    private Bundle gsavedInstanceState;
    private boolean readyToStart = false;
    private SensorManager sensorManager;
    private SensorEventListener lightEventListener;
    private Sensor lightSensor;
    private float maxValue = 240.0f;


    private boolean gCallFinishWithBTNs=false;
    private void fnGetPermission(String[] permission, int REQUEST_PERMISSION) {
        ActivityCompat.requestPermissions(this, permission, REQUEST_PERMISSION);

    }

    /**
     * Returns true at once when the permission is held; otherwise it starts the request and
     * returns the check made right after, while the user's answer is delivered later to
     * onRequestPermissionsResult.
     */
    private boolean fnGetPermission(String permission, int REQUEST_PERMISSION) {
        if (!fnCheckPermission(permission)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
            return fnCheckPermission(permission);
        } else return true;
    }

    private void INITControls() {
        // Registering the activity lets wrapper_liveness.FinishView close this screen through
        // PublicVals.getCamface(); the oval hint starts with the start message text and its sound.
        PublicVals.setCamface(this);
        PublicVals.setOvaleHint(SDKStrings.getLivesess_Messages_msgStart(), SDKStrings.getLivesess_Messages_msgStart_Sound());


        // FLAG_SECURE keeps the window out of screenshots and screen sharing, and is set only when
        // PublicVals enables it.
        if (PublicVals.getEnableScreenshotLockAndBackShareScreen())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // On recreation the fragment manager restores the earlier fragment itself, so a fresh one
        // is added only on the first start; a second add would put two camera fragments in the
        // container.
        if (gsavedInstanceState == null) {
            if (!PublicVals.getUseCamea2()) {
                gCameraFragment1 = new FragmentController1();
                getSupportFragmentManager().beginTransaction()
                        .add(PublicVals.getResourceIdByName(R.id.camdacecontainer, "id", "camdacecontainer"), gCameraFragment1).commit();
            } else {


                gCameraFragment2 = new FragmentController2();
                getSupportFragmentManager().beginTransaction()
                        .add(PublicVals.getResourceIdByName(R.id.camdacecontainer, "id", "camdacecontainer"), gCameraFragment2).commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        PublicVals.setCancelByUser(true);
        FinishWithBTNs();
        PublicVals.getLocalLiveSdkClass().CallEventGlobal(IdentityVerificationSDK_EventListener.enmResult.Back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gCallFinishWithBTNs=false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(PublicVals.getResourceIdByName(R.layout.activity_camface, "layout", "activity_camface"));
        gsavedInstanceState = savedInstanceState;
        // INITControls runs here only when every permission is already held; otherwise it waits
        // for onRequestPermissionsResult.
        if (fnGetPermissions(false)) INITControls();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key ends the session as a user cancel; super still receives the key so the
        // platform's own back handling goes on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PublicVals.setCancelByUser(true);
            FinishWithBTNs();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any pause ends the session, except the one the permission dialog causes before anything has
     * started. The capture is not resumed in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (fnCheckPermissions()) FinishWithBTNs();
    }

    private boolean fnCheckPermission(String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        return (permissionCheck == PackageManager.PERMISSION_GRANTED);
    }


    private boolean fnCheckPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        listPermissionsNeeded.clear();
        // External storage is only checked below API 33; on newer systems that permission is not
        // part of the set.
        if (Build.VERSION.SDK_INT < 33) {
            if (!fnCheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!fnCheckPermission(Manifest.permission.CAMERA))
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        if (!fnCheckPermission(Manifest.permission.INTERNET))
            listPermissionsNeeded.add(Manifest.permission.INTERNET);
        if (listPermissionsNeeded.size() > 0)
            return false;
        else return true;
    }

    private boolean fnGetPermissions(boolean first) {
        List<String> listPermissionsNeeded = new ArrayList<>();
        listPermissionsNeeded.clear();
        if (Build.VERSION.SDK_INT < 33) {
            if (!fnCheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!fnCheckPermission(Manifest.permission.CAMERA))
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        if (!fnCheckPermission(Manifest.permission.INTERNET))
            listPermissionsNeeded.add(Manifest.permission.INTERNET);


        if (listPermissionsNeeded.size() > 0) {
            String[] arrpermission = new String[listPermissionsNeeded.size()];
            for (int i = 0; i < listPermissionsNeeded.size(); i++)
                arrpermission[i] = listPermissionsNeeded.get(i);
            // The list is copied to an array for one combined request; with first set the method
            // runs once more with false, which repeats the check and requests again if anything is
            // still missing.
            fnGetPermission(arrpermission, ALL_PERMISSIONS);
            if (first)
                return fnGetPermissions(false);
            else return false;
        } else return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ALL_PERMISSIONS) {
            readyToStart = fnCheckPermissions();
        }
        // The outcome comes from a fresh permission check, not from grantResults: all granted
        // starts the camera via INITControls, anything missing closes the form for the
        // Liveness_Detect workflow.
        readyToStart = fnCheckPermissions();
        if (readyToStart)
            INITControls();
        else PublicVals.CloseForm(this, IdentityVerificationSDK_EventListener.Workflow.Liveness_Detect);
    }


    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Hides the record layout and starts recording on whichever fragment matches getUseCamea2();
     * the null checks cover a click before INITControls has run or after FinishWithBTNs.
     */
    public void onclick_FragStart(View view) {
        PublicVals.getLivenessRecordeLayout().setVisibility(View.INVISIBLE);
        if (!PublicVals.getUseCamea2()) {
            if (gCameraFragment1 != null)
                gCameraFragment1.BTNStartRecordeClick();
        } else {
            if (gCameraFragment2 != null)
                gCameraFragment2.BTNStartRecordeClick();

        }
    }

    /**
     * Same order as onBackPressed: mark the cancel, end the session, then report Back to the SDK's
     * global event.
     */
    public void onclick_Fragclose(View view) {
        PublicVals.setCancelByUser(true);
        FinishWithBTNs();
        PublicVals.getLocalLiveSdkClass().CallEventGlobal(IdentityVerificationSDK_EventListener.enmResult.Back);
    }

    public void onclick_Livewebsite(View view) {
        PublicVals.onclick_website(this);

    }



    /**
     * Can run more than once, for example after back and then onPause; the second time the
     * fragment references are already null, so only FreeObjects and CloseForm run again.
     */
    public void FinishWithBTNs() {
        gCallFinishWithBTNs=true;
        if (gCameraFragment1 != null)
            gCameraFragment1.fnStopRecording();
        if (gCameraFragment2 != null)
            gCameraFragment2.stopRecordingVideo(true);

        gCameraFragment1 = null;
        gCameraFragment2 = null;

        PublicVals.FreeObjects();
        PublicVals.CloseForm(this, IdentityVerificationSDK_EventListener.Workflow.Liveness_Detect);
    }

    @Override
    public void onUserLeaveHint() {
        // Leaving the app, as by the home key, ends the session like onPause, with the same
        // permission gate.
        if (fnCheckPermissions()) FinishWithBTNs();
    }
}
