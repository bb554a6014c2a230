package com.torrorel.detect_cardface;

import android.app.Activity;
import android.content.Intent;

import com.torrorel.othertools.PublicVals;

/**
 * This class is used to initialize and start the face-on-card scanner.
 */

public class wrapper_facecard {

    private Activity gActivity = null;

    /**
     * Must be called before FaceOnCard_Start, which builds its Intent from gActivity.
     */
    public void FaceOnCard_INIT(Activity activity,  String SDKKEY){

        gActivity = activity;
        PublicVals.setSDKKey(SDKKEY);

    }

    public void FaceOnCard_Start(){
        Intent intent = new Intent(gActivity, frmCameraCardScanner.class);

        gActivity.startActivity(intent);
    }




}
