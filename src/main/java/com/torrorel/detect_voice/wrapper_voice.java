/*
 * Launches the voice recording form from a host activity after storing the SDK key; GataVoice_INIT
 * must run before GataVoice_Start, which needs the stored activity.
 */
package com.torrorel.detect_voice;

import android.app.Activity;
import android.content.Intent;

import com.torrorel.othertools.PublicVals;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener;

public class wrapper_voice {

    private String gKey = "";
    private Activity gActivity = null;

    //-----------------------------------
    public void GataVoice_INIT(Activity Pactivity, String pKey) {
        gActivity = Pactivity;
        gKey = pKey;

        // The key goes to PublicVals, not only to this instance.
        PublicVals.setSDKKey(gKey);
    }

    public void GataVoice_Start(
            IdentityVerificationSDK_EventListener.Workflow gWizardForms, String gHeaderString, boolean gCheckASR) {

        // The form's settings are static, so they are set before the intent is built and again
        // both before and after startActivity.
        frmVoiceRecording.setVerifiMode(gWizardForms);
        frmVoiceRecording.setHeaderString(gHeaderString);
        frmVoiceRecording.setCheckASR( gCheckASR);

        Intent intentS = new Intent(gActivity, frmVoiceRecording.class);

        frmVoiceRecording.setVerifiMode(gWizardForms);
        frmVoiceRecording.setHeaderString(gHeaderString);
        frmVoiceRecording.setCheckASR( gCheckASR);
        gActivity.startActivity(intentS);

        frmVoiceRecording.setVerifiMode(gWizardForms);
        frmVoiceRecording.setHeaderString(gHeaderString);
        frmVoiceRecording.setCheckASR( gCheckASR);
    }

}
