/*
 * Gives the record button a background: the SDK-supplied drawable when one is set, otherwise a
 * built-in oval.
 */
package com.torrorel.othertools;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.torrorel.sdk.IdentityVerificationSDK_Interface;

public class sdkInterface {
    public static Drawable getButtonRecordeBackground(){
        if (IdentityVerificationSDK_Interface.getRecordButtonBackgroung()!= null)
        {
            return IdentityVerificationSDK_Interface.getRecordButtonBackgroung();
        }else return getDefauleButtonRecordeBackground();
    }
    /**
     * Builds a 100x100 oval with a 10-pixel stroke, coloured from the SDK's record button fill and
     * stroke colour settings.
     */
    private static GradientDrawable getDefauleButtonRecordeBackground()
    {
        GradientDrawable bg= new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(IdentityVerificationSDK_Interface.getRecordButtonColor());
        bg.setSize(100,100);
        bg.setStroke(10, IdentityVerificationSDK_Interface.getRecordButtonStrokeColor());
        return bg;
    }
}
