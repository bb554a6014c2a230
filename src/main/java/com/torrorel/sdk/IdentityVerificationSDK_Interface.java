/*
 * Holds the process-wide styling and localization hooks for the SDK screens. Static fields keep
 * the colors for the record button, hint box and liveness background, and the color, width and
 * dash pattern of the face oval. Each field except the button background has a default set when
 * the class loads, and plain static getters and setters read and replace it. String tables and
 * guide sounds are not stored here; those calls go straight to SDKStrings. Because every member is
 * static, one set applies to the whole process, and code reading a value sees only what was set
 * before the read.
 */
package com.torrorel.sdk;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.PathEffect;
import android.graphics.drawable.Drawable;

import com.torrorel.othertools.SDKStrings;

import java.io.File;

/**
 * Identity Verification SDK Class
 */
public class IdentityVerificationSDK_Interface {
    /*
     * #######################################################################################################
     * ################################## Class Strings Section #################################
     * #######################################################################################################
     */


    private static Drawable gRecordButtonBackgroung;

    /**
     * Colors are packed ARGB ints; parseColor of a six-digit "#RRGGBB" string yields a fully
     * opaque color, with alpha 0xFF.
     */
    private static int gRecordButtonColor = Color.parseColor("#212142");
    private static int gRecordButtonStrokeColor = Color.parseColor("#B6AAAA");
    private static int gHintBoxColor = Color.parseColor("#212142");
    private static int gHintBoxTextColor = Color.parseColor("#FFFFFF");
    private static int gLivenessBackgroungColor = Color.WHITE;
    private static int gOvalColor = Color.parseColor("#0000FF");
    /**
     * This is a plain int, and its setter performs no range check, so zero or negative values are
     * stored as given.
     */
    private static int gOvalStrokeSize = 15;
    /**
     * The intervals alternate on and off: a dash of 73, a gap of 20, repeating every 93. The phase
     * of 0.3 shifts where the pattern starts along the path.
     */
    private static PathEffect gOvalStrokePathEffect = new DashPathEffect(new float[] { 73, 20 }, 0.3f);

   
    
    /**
     * Both file overloads and setStrings return SDKStrings' boolean as is. setStrings hands a
     * String to SDKStrings.LoadStrings instead of naming a file.
     */
    public static boolean LoadStringsFromFile(String Localization_FilePath) 
    {
    	return SDKStrings.LoadStringsFromFile(Localization_FilePath);
	}

	public static boolean LoadStringsFromFile(File Localization_File)
	{
		return SDKStrings.LoadStringsFromFile(Localization_File);

	}

	public static boolean setStrings(String Localization)
	{
		return SDKStrings.LoadStrings(Localization);
	}
    
    /*
     * #######################################################################################################
     * ################################## Get- Set Section #################################
     * #######################################################################################################
     */

	public static int getRecordButtonColor()
    {
    	return gRecordButtonColor;
    }
    
    /**
     * The setters store the given int without validation. Any value, including a fully transparent
     * color, is kept and returned unchanged by the matching getter.
     */
    public static void setRecordButtonColor(int recordButtonColor)
    {
    	gRecordButtonColor = recordButtonColor;
    }

	public static int getRecordButtonStrokeColor()
	{
    	return gRecordButtonStrokeColor;
    }
    
    public static void setRecordButtonStrokeColor(
    		int recordButtonStrokeColor)
    {
    	gRecordButtonStrokeColor = recordButtonStrokeColor;
    }
    
    /**
     * Returns null until setRecordButtonBackgroung is called, because this field alone has no
     * initializer.
     */
    public static Drawable getRecordButtonBackgroung()
    {
    	return gRecordButtonBackgroung;
    }

    public static void setRecordButtonBackgroung(Drawable recordButtonBackgroung)
    {
    	gRecordButtonBackgroung = recordButtonBackgroung;
    }

   
    public static int getHintBoxColor()
    {
    	return gHintBoxColor;
    }

    public static void setHintBoxColor(int hintBoxColor)
    {
    	gHintBoxColor = hintBoxColor;
    }
    
    public static int getHintBoxTextColor()
    {
    	return gHintBoxTextColor;
    }

    public static void setHintBoxTextColor(int hintBoxTextColor)
    {
    	gHintBoxTextColor = hintBoxTextColor;
    }
    
    public static int getLivenessBackgroungColor()
    {
    	return gLivenessBackgroungColor;
    }

    public static void setLivenessBackgroungColor(int livenessBackgroundColor)
    {
    	gLivenessBackgroungColor = livenessBackgroundColor;
    }
    
    public static int getOvalColor()
    {
    	return gOvalColor;
    }
    
    public static void setOvalColor(int ovalColor)
    {
    	gOvalColor = ovalColor;
    }
    
    public static PathEffect getOvalStrokePathEffect()
    {
    	return gOvalStrokePathEffect;
    }

    /**
     * Passing null replaces the dashed default, and getOvalStrokePathEffect then returns null.
     */
    public static void setOvalStrokePathEffect(PathEffect ovalStrokePathEffect)
    {
    	gOvalStrokePathEffect = ovalStrokePathEffect;
    }
    
    public static int getOvalStrokeSize()
    {
    	return gOvalStrokeSize;
    }
    
    public static void setOvalStrokeSize(int ovalStrokeSize)
    {
    	gOvalStrokeSize = ovalStrokeSize;
    }
    

    /*
     * #######################################################################################################
     * ############################### Custom Voice Guide Sound #################################
     * #######################################################################################################
     */
    public static void setLivesess_Messages_msgStart_Sound(
    		byte[] Livesess_Messages_msgStart_Sound)
    {
    	// Each sound setter forwards its byte array straight to the matching SDKStrings setter;
    	// nothing is stored in this class.
    	SDKStrings.setLivesess_Messages_msgStart_Sound(Livesess_Messages_msgStart_Sound);
    }
    
    public static void setLivesess_Messages_msgMultiFace_Sound(
    		byte[] Livesess_Messages_msgMultiFace_Sound)
    {
    	SDKStrings.setLivesess_Messages_msgMultiFace_Sound(Livesess_Messages_msgMultiFace_Sound);
    }
    
    public static void setLivesess_Messages_msgFrameFace_Sound(
    		byte[] Livesess_Messages_msgFrameFace_Sound)
    {
    	SDKStrings.setLivesess_Messages_msgFrameFace_Sound(Livesess_Messages_msgFrameFace_Sound);
    }
  
    public static void setLivesess_Messages_msgLookCamera_Sound(
    		byte[] Livesess_Messages_msgLookCamera_Sound)
    {
    	SDKStrings.setLivesess_Messages_msgLookCamera_Sound(Livesess_Messages_msgLookCamera_Sound);
    }
  
    public static void setLivesess_Messages_msgMoveClose_Sound(
    		byte[] Livesess_Messages_msgMoveClose_Sound)
    {
    	SDKStrings.setLivesess_Messages_msgMoveClose_Sound(Livesess_Messages_msgMoveClose_Sound);
    }
  
    public static void setLivesess_Messages_msgMoveFar_Sound(
    		byte[] Livesess_Messages_msgMoveFar_Sound)
    {
    	SDKStrings.setLivesess_Messages_msgMoveFar_Sound(Livesess_Messages_msgMoveFar_Sound);
    }
  
    public static void setLivesess_Messages_msgHoldHeadHtraight_Sound(
    		byte[] Livesess_Messages_msgHoldHeadHtraight_Sound)
    {
    	// The method and the SDKStrings setter both use the HoldHeadHtraight spelling, so any call
    	// must match it exactly.
    	SDKStrings.setLivesess_Messages_msgHoldHeadHtraight_Sound(Livesess_Messages_msgHoldHeadHtraight_Sound);
    }
  
    public static void setLivesess_Messages_msgHoldSteady_Sound(
    		byte[] Livesess_Messages_msgHoldSteady_Sound)
    {
    	SDKStrings.setLivesess_Messages_msgHoldSteady_Sound(Livesess_Messages_msgHoldSteady_Sound);
    }
}
