/*
 * Keeps the SDK's process-wide state in static fields that any screen or helper reads and writes
 * through getter/setter pairs. The state covers the application context and activities, the views
 * of the face-capture screen, captured bitmaps, voice and video bytes, per-check flags, native
 * face-SDK init results and a list of HTTP header parameters. Path, unit-conversion and resource
 * helpers read the stored application context, and several other helpers read the stored main
 * activity, so both setters must run before those helpers. The file also holds stateless
 * utilities: file read and write, network and VPN probes, spoken-digit parsing, random digit
 * sentences and mapping of native result codes to enums. Nothing is synchronized; only
 * setHintTextStr, showToast and CloseForm post their work to the main looper.
 */
package com.torrorel.othertools;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorel.detect_liveface.OvalViewCalss;
import com.torrorel.detect_liveface.camera.fragment.AutoFitTextureView;
import com.torrorel.detect_liveface.camera.fragment.FragmentController1;
import com.torrorel.detect_liveface.camera.fragment.FragmentController2;
import com.torrorel.detect_liveface.camface;
import com.torrorel.detect_liveface.wrapper_liveness;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener;
import com.torrorel.sdk.R;
import com.torrorel.spoofsdk.FaceSDKNative;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PublicVals {

    public static final int cScaleMode = 2;

    public static final boolean cFullSolution = false;
    public static final boolean cShowLogos = false;
    public static final boolean cNormalSendData = false;


    public static final boolean cOutJar = false;
    public static final boolean cUseCamera2 = false;
    public static final boolean cTestMode = false;


    public static final boolean cActiveGPS = false;
    public static final boolean cDrawOval = true;

    public static final int ChCamsize = 720;
    public static final int CwCamsize = 1280;


    public static final int cFrameCount_FirstTotal = 20;
    public static final int cFrameCount_First = 10;
    public static final int cFrameCount_LastTotal = 20;
    public static final int cFrameCount_Last = 30;

    public static final int cMinVideoFrameCount = 40;

    public static final String cVideoFileName = "A84P85";
    public static final String cVideoFileNameExtention = "mp4";
    public static final String cVideoDirectoryName = "Gata";



    public static long cMaxTimeOutFirst =15000;
    public static long cMaxTimeOutLast = 10000;

    /**
     * Not final, unlike the flags around it, so CheckVPN can be switched off at run time by
     * assigning this field.
     */
    public static boolean cCheckVPN = true;
    public static final boolean cReactMode = false;

    /**
     * Not final: setEnableScreenshotLockAndBackShareScreen writes it, and the getter overrides it
     * with false in test mode.
     */
    public static boolean cEnableScreenshotLockAndBackShareScreen = true;


    /**
     * Must be set through setApplicationContext before getVideoFolder, getBaseVoiceFolderName,
     * dpToPx, dpToSp, spToPx or the reflective resource lookup runs, because each of them
     * dereferences it without a null check.
     */
    private static Context gApplicationContext = null;

    public static Context getApplicationContext() {
        return gApplicationContext;
    }

    public static void setApplicationContext(Context applicationContext) {
        gApplicationContext = applicationContext;
    }

    public static String getVersion() {
        String aVersion = "1.0.1";

        return aVersion;
    }

    private static String gBaseURL = null;

    public static void setBaseURL(String aBaseURL)
    {
        // The stored URL always ends in '/' unless it is empty, so callers can append a relative
        // path directly; for example "abc" is stored as "abc/".
        gBaseURL = AddBackeslash(aBaseURL);
    }
    public static String getBaseURL(){
        return gBaseURL;
    }


    private static String GlobalMessage = "";

    // Returns the pending message and clears it
    public static String getGlobalMessage() {
        String lRet = GlobalMessage;
        GlobalMessage = "";
        return lRet;
    }

    public static void setGlobalMessage(String aGlobalMessage) {
        GlobalMessage = aGlobalMessage;
    }

    public static void SetTemp(int t) {
        // ctemp is a public field, so this setter and direct assignment have the same effect.
        ctemp = t;
    }

    /**
     * Public, so code that assigns this field directly skips the copy that setSimapleFrame makes.
     */
    public static Bitmap gSimapleFrame = null;

    public static Bitmap getSimapleFrame() {
        return gSimapleFrame;
    }

    /**
     * Stores a mutable copy rather than the caller's bitmap, so later edits or recycling of the
     * argument do not reach the stored frame; null clears the frame.
     */
    public static void setSimapleFrame(Bitmap aSimapleFrame) {
        if (aSimapleFrame == null) {
            gSimapleFrame = null;
        } else {
            gSimapleFrame = aSimapleFrame.copy(aSimapleFrame.getConfig(), true);
        }
    }


    private static String gDynamicPassword = null;

    public static String getDynamicPassword() {
        return gDynamicPassword;
    }

    public static void setDynamicPassword(String aDynamicPassword) {
        gDynamicPassword = aDynamicPassword;
    }

    private static Bitmap gMRZCard = null;

    public static Bitmap getMRZCard() {
        return gMRZCard;
    }

    public static void setMRZCard(Bitmap aMRZCard) {
        gMRZCard = aMRZCard;
    }

    private static Bitmap gOCRBackCard = null;

    public static Bitmap getOCRBackCard() {
        return gOCRBackCard;
    }

    public static void setOCRBackCard(Bitmap aOCRBackCard) {
        gOCRBackCard = aOCRBackCard;
    }

    private static Bitmap gOCRFrontCard = null;

    public static Bitmap getOCRFrontCard() {
        return gOCRFrontCard;
    }

    public static void setOCRFrontCard(Bitmap aOCRFrontCard) {
        gOCRFrontCard = aOCRFrontCard;
    }


    /**
     * Returns null when the app's movies folder is not writable, so callers must check the result
     * before they open a stream on it.
     */
    public static final File getVideoFile() {
        File aFile = new File(getVideoFolder());
        if (aFile.canWrite())
        {
            return new File(aFile, getVideoFilename(true));
        } else
            return null;
    }

    /**
     * Builds exactly the same path and null result as getVideoFile.
     */
    public static final File getVideoFileFD() {

        File aFile = new File(getVideoFolder());
        if (aFile.canWrite())
        {
            return new File(aFile, getVideoFilename(true));
        } else
            return null;
    }

    public static String getVideoFilename(boolean FullName) {
        // With true the extension is joined with a dot; with false only the bare base name is
        // returned, for callers that add their own suffix.
        if (FullName) {
            return cVideoFileName + "." + cVideoFileNameExtention;
        } else
            return cVideoFileName;
    }

    public static String getVideoFullFileName() {
        // No separator is added here because getVideoFolder already ends with '/'.
        return getVideoFolder() + getVideoFilename(true);
    }

    public static String getVideoFolder() {
        File aPath;

        // Wraps the stored application context to reach the app-specific external movies
        // directory; the path gets a trailing '/' so file names can be appended directly.
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        aPath = cw.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        return AddBackeslash(aPath.toString());
    }


    /**
     * Returns null when base.wav is missing from the app's external music folder or reading it
     * fails; otherwise it returns the whole file as one array.
     */
    public static byte[] getBaseVoiceData() {
        byte[] aRet = null;
        if (FileExist(getBaseVoiceFolderName(), getBaseVoiceFileName())) {
            File file = new File(getBaseVoiceFullName());
            // The array is sized from the file length cast to int, and a single read call fills
            // it.
            byte[] bytes = new byte[(int) file.length()];
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
                bis.read(bytes, 0, bytes.length);
                bis.close();
                aRet = bytes;
            } catch (FileNotFoundException fileNotFoundException) {
                fileNotFoundException.printStackTrace();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        return aRet;
    }

    public static String getBaseVoiceFileName() {
        return "base.wav";
    }

    public static String getBaseVoiceFolderName() {
        File aPath;

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        aPath = cw.getExternalFilesDir(Environment.DIRECTORY_MUSIC);

        // Same trailing-'/' rule as getVideoFolder, so getBaseVoiceFullName can concatenate the
        // file name.
        return AddBackeslash(aPath.toString());
    }

    public static String getBaseVoiceFullName() {
        return getBaseVoiceFolderName() + getBaseVoiceFileName();
    }

    public static int ctemp;
    private static long gStartRecordeTime;


    private static boolean gMainIsRecording = false;

    public static long getStartRecordeTime() {
        return gStartRecordeTime;
    }

    public static void setStartRecordeTime(long gStartRecordeTime1) {
        gStartRecordeTime = gStartRecordeTime1;
    }

    public static boolean getMainIsRecording() {
        return gMainIsRecording;
    }

    public static void setMainIsRecording(boolean a_MainIsRecording) {
        gMainIsRecording = a_MainIsRecording;
    }

    private static Activity gMainApplicationActivity = null;

    public static Activity getMainApplicationActivity() {
        return gMainApplicationActivity;
    }

    public static void setMainApplicationActivity(Activity aMainApplicationActivity) {
        gMainApplicationActivity = aMainApplicationActivity;
    }

    private static Activity gSelfieActivity = null;

    public static Activity getSelfieActivity() {
        return gSelfieActivity;
    }

    public static void setSelfieActivity(Activity aSelfieActivity) {
        gSelfieActivity = aSelfieActivity;
    }

    public static boolean gActiveGetSent = true;
    public static boolean getActiveGetSent() {
        return gActiveGetSent;
    }
    public static void setActiveGetSent(boolean aGetSent) {
        gActiveGetSent = aGetSent;
    }

    public static boolean gActiveSpeech;

    public static boolean getActiveSpeech() {
        return gActiveSpeech;
    }

    public static void setActiveSpeech(boolean aActiveSpeech) {
        gActiveSpeech = aActiveSpeech;
    }

    private static boolean gActiveFaceDetect;

    public static boolean getActiveFaceDetect() {
        return gActiveFaceDetect;
    }

    public static void setActiveFaceDetect(boolean aActiveFaceDetect) {
        gActiveFaceDetect = aActiveFaceDetect;
    }

    public static boolean gReactMode;

    public static boolean getReactMode() {
        return gReactMode;
    }

    public static void setReactMode(boolean aReactMode) {
        gReactMode = aReactMode;
    }

    private static boolean gDefaultHasImage = false;

    public static boolean getDefaultHasImage() {
        return gDefaultHasImage;
    }

    public static void setDefaultHasImage(boolean aDefaultHasImage) {
        gDefaultHasImage = aDefaultHasImage;
    }



    /**
     * Oval position in image coordinates, kept separately from the on-screen oval view held in
     * gOvalViewCalss.
     */
    private static Rect gOvalRectOnImage = null;

    public static Rect getOvalRectOnImage() {
        return gOvalRectOnImage;
    }

    public static void setOvalRectOnImage(Rect aOvalRectOnImage) {
        gOvalRectOnImage = aOvalRectOnImage;
    }

    public enum enmliveness_Result {
        INITError, INTERNETError, VPNError, READYFORCHECK, CHECK_SUCCESS, CHECK_FAIL, CHECK_ERROR, SEND_ERROR, SEND_SUCCESS
    }

    private static RelativeLayout gRelativeLayoutAllView = null;

    public static RelativeLayout getRelativeLayoutAllView() {
        return gRelativeLayoutAllView;
    }

    public static void setRelativeLayoutAllView(RelativeLayout aRelativeLayout) {
        gRelativeLayoutAllView = aRelativeLayout;
    }


    private static LinearLayout gOvalSurface = null;

    public static LinearLayout getOvalSurface() {
        return gOvalSurface;
    }

    public static void setOvalSurface(LinearLayout aOvalSurface) {
        gOvalSurface = aOvalSurface;
    }

    public static AutoFitTextureView gAutoFitTextureView;

    public static AutoFitTextureView getAutoFitTextureView() {
        return gAutoFitTextureView;
    }

    public static void setAutoFitTextureView(AutoFitTextureView aAutoFitTextureView) {
        gAutoFitTextureView = aAutoFitTextureView;
    }

    /**
     * Requires setAutoFitTextureView to have run first; the rectangle uses the view's left, top,
     * right and bottom, which are relative to its parent layout.
     */
    public static Rect getCameraViewRect() {
        return new Rect(getAutoFitTextureView().getLeft(), getAutoFitTextureView().getTop(),
                getAutoFitTextureView().getRight(), getAutoFitTextureView().getBottom());
    }

    private static TextView gHintText = null;
    /**
     * Last hint text pushed through setHintTextStr; getHintTextStr returns it once and then clears
     * it.
     */
    private static String gHintTextStr = "";


    public static void setHintText(TextView aHintText) {
        gHintText = aHintText;
    }

    public static TextView getHintText() {
        return gHintText;
    }

    // Stores the hint and shows it on the hint view from the main thread
    public static void setHintTextStr(final String aHint) {
        gHintTextStr = aHint;

        // The view update is posted to the main looper so that callers on camera or worker threads
        // can change the hint; the string field itself is written at once on the caller's thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                // The view is read when the runnable runs, not when it is posted, so a hint posted
                // just before FreeObjects clears the view is dropped quietly.
                if (gHintText != null) {
                    gHintText.setText(aHint);
                }
            }
        });
    }

    public static String getHintTextStr() {
        // Read-and-clear: a second call without a new setHintTextStr returns "".
        String lret = "";
        lret = gHintTextStr;
        gHintTextStr = "";
        return lret;
    }

    private static RelativeLayout gLivenessRecordeLayout = null;

    public static RelativeLayout getLivenessRecordeLayout() {
        return gLivenessRecordeLayout;
    }

    public static void setLivenessRecordeLayout(RelativeLayout aLivenessRecordeLayout) {
        gLivenessRecordeLayout = aLivenessRecordeLayout;
    }


    private static ImageButton gBtnReadyRecorde = null;

    public static ImageButton getBtnReadyRecorde() {
        return gBtnReadyRecorde;
    }

    public static void setBtnReadyRecorde(ImageButton aBtnReadyRecorde) {
        gBtnReadyRecorde = aBtnReadyRecorde;
    }


    private static MyClassSize gCameraSize = null;

    public static MyClassSize getCameraSize() {
        return gCameraSize;
    }

    public static void setCameraSize(MyClassSize aCameraSize) {
        gCameraSize = aCameraSize;
    }

    private static Rect gRectCenterBox = null;

    public static Rect getRectCenterBox() {
        return gRectCenterBox;
    }

    public static void setRectCenterBox(Rect aRectCenterBox) {
        gRectCenterBox = aRectCenterBox;
    }


    private static camface gCamface = null;

    public static camface getCamface() {
        return gCamface;
    }

    public static void setCamface(camface aCamface) {
        gCamface = aCamface;
    }


    public static enum enmSpeakerVerificationFormState {frmPage0, frmPage1, frmPage2}


    public static boolean gCancelByUser = false;


    public static boolean getCancelByUser() {
        return gCancelByUser;
    }

    public static void setCancelByUser(boolean aCancelByUser) {
        gCancelByUser = aCancelByUser;
    }


    public static enum enmRecordeState {First, mid, last, Error}

    /**
     * Starts at First; fnSetSmallSize and FreeObjects both put it back to First.
     */
    private static enmRecordeState gRecordeState = enmRecordeState.First;

    public static enmRecordeState getRecordeState() {
        return gRecordeState;
    }

    public static void setRecordeState(enmRecordeState aRecordeState) {
        gRecordeState = aRecordeState;
    }

    /**
     * Resets the record state before it touches the oval, so the reset happens even when no oval
     * view is stored.
     */
    public static void fnSetSmallSize() {
        setRecordeState(enmRecordeState.First);

        if (getOvalViewCalss() != null) {
            getOvalViewCalss().getOvalSmall();
        }
    }

    public static void fnSetLargeSize() {
        // Unlike fnSetSmallSize there is no null check here, so setOvalViewCalss must have run
        // first.
        getOvalViewCalss().getOvalLarge();
    }


    public static enum FaceVideoState {fvsZoom, fvsSmile, fvsMoveUP, fvsMoveDown, fvsMoveLeft, fvsMoveRight}

    private static FaceVideoState gFaceVideoState;

    public static FaceVideoState getFaceVideoState() {
        return gFaceVideoState;
    }

    public static void setFaceVideoState(FaceVideoState aFaceVideoState) {
        gFaceVideoState = aFaceVideoState;
    }

    private static byte[] gVideoData = null;

    public static byte[] getVideoData() {
        return gVideoData;
    }

    public static void setVideoData(byte[] aVideoData) {
        gVideoData = aVideoData;
    }


    private static boolean gVideoFaceResultIsOK = false;

    public static boolean getVideoFaceResultIsOK() {
        return gVideoFaceResultIsOK;
    }

    public static void setVideoFaceResultIsOK(boolean aVideoFaceResultIsOK) {
        gVideoFaceResultIsOK = aVideoFaceResultIsOK;
    }

    private static byte[] gVoiceData = null;
    private static ByteArrayOutputStream gFinalVoice = null;

    public static byte[] getVoiceData() {
        return gVoiceData;
    }

    public static ByteArrayOutputStream getVoiceDataStream() {
        return gFinalVoice;
    }

    // Keeps the raw voice bytes and a stream copy of them
    public static void setVoiceData(byte[] aVoiceData) {
        // The array reference is stored as given; gFinalVoice gets its own byte copy below.
        gVoiceData = aVoiceData;

        // The previous stream is dropped before a new one is built, so a null argument leaves both
        // the array and the stream empty.
        if (gFinalVoice != null) {
            gFinalVoice = null;
            System.gc();
        }


        if (aVoiceData != null) {
            gFinalVoice = new ByteArrayOutputStream();
            // Writes all bytes in one call, so getVoiceDataStream().size() equals
            // aVoiceData.length.
            gFinalVoice.write(aVoiceData, 0, aVoiceData.length);
            try {
                gFinalVoice.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private static Bitmap gFaceOnSelfie = null;

    public static Bitmap getFaceOnSelfie() {
        return gFaceOnSelfie;
    }

    public static void setFaceOnSelfie(Bitmap aFaceOnSelfie) {
        gFaceOnSelfie = aFaceOnSelfie;
    }


    public static boolean gShowSendDialog = true;

    public static boolean getShowSendDialog() {
        return gShowSendDialog;
    }

    public static void setShowSendDialog(boolean aShowSendDialog) {
        gShowSendDialog = aShowSendDialog;
    }


    private static int gSuccessFrameCount = 0;

    public static int getSuccessFrameCount() {
        return gSuccessFrameCount;
    }

    public static void setSuccessFrameCount(int aSuccessFrameCount) {
        gSuccessFrameCount = aSuccessFrameCount;
    }

    public static boolean gStopAllFlag = true;

    public static boolean getStopAllFlag() {
        return gStopAllFlag;
    }

    public static void setStopAllFlag(boolean aStopAllFlag) {
        gStopAllFlag = aStopAllFlag;
    }


    private static OvalViewCalss gOvalViewCalss = null;

    public static OvalViewCalss getOvalViewCalss() {
        return gOvalViewCalss;
    }

    public static void setOvalViewCalss(OvalViewCalss aOvalViewCalss) {
        gOvalViewCalss = aOvalViewCalss;
    }

    public static boolean gIsCheckFaceInRect = true;
    public static boolean gIsCheckFaceNotFind = true;
    public static boolean gIsCheckPOS = true;
    public static boolean gIsCheckGaze = true;
    public static boolean gIsCheckMultiFace = true;

    public static boolean getIsCheckFaceInRect() {
        return gIsCheckFaceInRect;
    }

    public static void setIsCheckFaceInRect(boolean aIsCheckFaceInRect) {
        gIsCheckFaceInRect = aIsCheckFaceInRect;
    }

    public static boolean getIsCheckFaceNotFind() {
        return gIsCheckFaceNotFind;
    }

    public static void setIsCheckFaceNotFind(boolean aIsCheckFaceNotFind) {
        gIsCheckFaceNotFind = aIsCheckFaceNotFind;
    }

    public static boolean getIsCheckPOS() {
        return gIsCheckPOS;
    }

    public static void setIsCheckPOS(boolean aIsCheckPOS) {
        gIsCheckPOS = aIsCheckPOS;
    }


    public static boolean getIsCheckGaze() {
        return gIsCheckGaze;
    }

    public static void setIsCheckGaze(boolean aIsCheckGaze) {
        gIsCheckGaze = aIsCheckGaze;
    }

    public static boolean getIsCheckMultiFace() {
        return gIsCheckMultiFace;
    }

    public static void setIsCheckMultiFace(boolean aIsCheckMultiFace) {
        gIsCheckMultiFace = aIsCheckMultiFace;
    }

    public static boolean gIsActiveSound = false;

    public static boolean getIsActiveSound() {
        return gIsActiveSound;
    }

    public static void setIsActiveSound(boolean aIsActiveSound) {
        gIsActiveSound = aIsActiveSound;
    }

    public static boolean gActiveVoiceInVideo = false;

    public static boolean getActiveVoiceInVideo() {
        return gActiveVoiceInVideo;
    }

    /**
     * Starts at 1 with gIsZoomLargOrMove true, which matches what setEngineMODE(1) would set.
     */
    public static int gEngineMODE = 1;
    public static boolean gActiveEngineMode3 = false;

    public static boolean getActiveEngineMode3() {
        return gActiveEngineMode3;
    }

    public static void setActiveEngineMode3(boolean aActiveEngineMode3) {
        gActiveEngineMode3 = aActiveEngineMode3;
    }


    public static int getEngineMODE() {
        return gEngineMODE;
    }

    /**
     * The requested mode can be replaced before it is stored: the engine-mode-3 flag forces 3, and
     * that override runs last, so it wins over any earlier change.
     */
    public static void setEngineMODE(int aEngineMODE) {
        int aMode = aEngineMODE;

        // The literal holds no "present", so this test fails and the argument is kept, unless
        // the engine-mode-3 flag is set, which makes the mode 3.
        if ("com.torrorel.sdk".toLowerCase().lastIndexOf("present") > 0) {
            aMode = 4;
        }
        if (PublicVals.getActiveEngineMode3()) {
            aMode = 3;
        }


        gEngineMODE = aMode;

        // Modes 1, 3 and 4 set the zoom-or-move flag to true and mode 2 sets it to false; any
        // other value is stored as the mode but leaves the flag as it was. For example
        // setEngineMODE(2) with getActiveEngineMode3() true stores 3 and sets the flag to true.
        switch (gEngineMODE) {
            case 1:
                setIsZoomLargOrMove(true);
                break;
            case 2:
                setIsZoomLargOrMove(false);
                break;
            case 3:
            case 4:
                setIsZoomLargOrMove(true);
                break;
        }
    }


    public static boolean gIsZoomLargOrMove = true;

    public static boolean getIsZoomLargOrMove() {
        return gIsZoomLargOrMove;
    }

    public static void setIsZoomLargOrMove(boolean aIsZoomLargOrMove) {
        gIsZoomLargOrMove = aIsZoomLargOrMove;
    }

    private static boolean gFaceDetectBusy = false;

    public static boolean getFaceDetectBusy() {
        return gFaceDetectBusy;
    }


    public static void setFaceDetectBusy(boolean aFaceDetectBusy) {
        gFaceDetectBusy = aFaceDetectBusy;
    }


    // Upper-cases the first letter of every word
    private static String capitalize(String s) {
        // Null and "" are returned unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] allChar = s.toCharArray();
        StringBuilder phrase = new StringBuilder();
        boolean capitalizeNext = true;
        for (char c : allChar) {
            // The capitalize flag stays set across digits and punctuation until a letter is
            // reached, so "1st  place" becomes "1St  Place"; only whitespace sets it again, so
            // "big-world" becomes "Big-world".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                phrase.append(c);
            }
        }
        return phrase.toString();
    }

    public static String getDeviceNameAndVersion() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // RELEASE is the user-visible version string, while SDK_INT is the numeric API level
        // matched against the codenames below.
        String apiverss = Build.VERSION.RELEASE;
        int apiver = Build.VERSION.SDK_INT;

        // The codename is the public field of Build.VERSION_CODES whose value is SDK_INT, or ""
        // when none is.
        String apiName = "";
        // Every public int field is compared, so if several share the level the last one found
        // wins; fields that fail to read as an int are skipped by the empty catch.
        for (java.lang.reflect.Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (field.getInt(null) == apiver) apiName = field.getName();
            } catch (Exception e) {}
        }

        String retstr = manufacturer + " " + model + " " + apiverss + " " + apiName;
        // Capitalizing the joined string also capitalizes the first letter of the model and
        // codename words, for example "abc z9 13 X" becomes "Abc Z9 13 X".
        retstr = capitalize(retstr);

        return retstr;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String ret = model;
        // The prefix test is case-sensitive; when the model already starts with the manufacturer
        // only the model is shown, so manufacturer "abc" with model "abc 5" gives "Abc 5", and
        // with model "Z9" gives "Abc Z9".
        if (model.startsWith(manufacturer)) {
            ret = capitalize(model);
        } else {
            ret = capitalize(manufacturer) + " " + model;
        }
        return ret;
    }





    /**
     * Turns the code stored by setInitedResult (normally set from InitFaceSDK_int) into text;
     * InitFaceSDK_int puts that text into the global message when init fails.
     */
    public static String getInitResultString() {
        String lRet = "Init Error";
        switch (getInitedResult()) {
            case 200:
                lRet = "Success";
                break;
            case 201:
                lRet = "Already Inited";
                break;
            case 101:
                lRet = "Packege Name Locked";
                break;
            case 102:
                lRet = "Date Expired Locked";
                break;
            case 501:
                lRet = "OSError Package Name";
                break;
            case 502:
                lRet = "Landmark Model Loading Error";
                break;
            case 503:
                lRet = "Gaze Model Loading Error";
                break;
            case 504:
                lRet = "Detection Model Loading Error";
                break;
            default:
                // Unknown codes keep the number for diagnosis: with the initial value 0 the text
                // is "Init Error(0)".
                lRet = "Init Error" + "(" + String.valueOf(getInitedResult()) + ")";
                break;
        }
        return lRet;
    }


    public static int dpToPx(float dp) {
        Resources r = getApplicationContext().getResources();
        // The result is truncated, not rounded: 10dp at a density of 2.625 gives 26.25 and so 26
        // pixels.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    public static int dpToSp(float dp) {
        int apx = dpToPx(dp);
        // Converts through pixels, truncating twice: with density 2.0 and scaledDensity 2.0, 10dp
        // gives 20px and then 10sp; with a larger font scale the sp value shrinks.
        int asp = (int) (apx / getApplicationContext().getResources().getDisplayMetrics().scaledDensity);
        return asp;
    }

    public static int spToPx(float sp) {
        Resources r = getApplicationContext().getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.getDisplayMetrics());
        return px;
    }

    /**
     * 0 until the first init attempt, so getInitResultString returns "Init Error(0)" before
     * InitFaceSDK runs.
     */
    private static int gInitedResult = 0;

    public static int getInitedResult() {
        return gInitedResult;
    }

    public static void setInitedResult(int a_InitedResult) {
        gInitedResult = a_InitedResult;
    }

    private static boolean gInitedModel = false;

    public static boolean getInitedModel() {
        return gInitedModel;
    }

    public static void setInitedModel(boolean aInitedModel) {
        gInitedModel = aInitedModel;
    }


    // Initializes the native face SDK once; 201 (already inited) counts as 200
    private static int InitFaceSDK_int() {
        // A stored 200 means init already succeeded, and it is returned without calling native
        // code again.
        int lRet = getInitedResult();
        if (getInitedResult() == 200) {
            lRet = getInitedResult();
        } else {
            // When the model is flagged as inited but the stored code is not 200, the stored code
            // is returned as is and native Init is not retried.
            if (getInitedModel() == false) {
                // Requires setSDKKey to have run; the key is passed straight to native
                // initialization.
                lRet = FaceSDKNative.Init(getSDKKey());

                // 201 (already inited on the native side) is folded into 200 so callers only test
                // for one success value.
                if ((lRet == 200) || (lRet == 201)) {
                    setInitedModel(true);
                    lRet = 200;
                } else {
                    // On failure the model flag stays false, so the next InitFaceSDK call tries
                    // native Init again, and the global message is set for the UI to show.
                    setInitedModel(false);
                    setInitedResult(lRet);
                    setGlobalMessage(getInitResultString());
                }
                // Stores the final code in both branches, so a success always leaves 200 and a
                // failure leaves the native code, for example 503.
                setInitedResult(lRet);
            }
        }
        return lRet;
    }

    public static boolean InitFaceSDK() {
        boolean lRet = false;

        // Callers only get a boolean; the exact failure code remains available through
        // getInitedResult and getInitResultString.
        lRet = (InitFaceSDK_int() == 200);

        return lRet;
    }

    private static int gSentenceBodyState = 0;

    /**
     * Call before a new prompt sequence so that the next getSentenceBody returns sentence 1.
     */
    public static void InitSentenceBodyState() {
        gSentenceBodyState = 0;
    }

    // Alternates between the first and second sentence on each call
    public static String getSentenceBody() {
        String lRet = "";

        // Two calls after InitSentenceBodyState return body 1 and then body 2; a third call
        // returns body 1 again.
        if (gSentenceBodyState == 0) {
            gSentenceBodyState = 1;
            lRet = getSentenceBody1();
        } else {
            gSentenceBodyState = 0;
            lRet = getSentenceBody2();
        }

        return lRet;
    }


    private static String gSentenceBody1;

    public static String getSentenceBody1() {
        return gSentenceBody1;
    }

    /**
     * Stores the ID together with its body so that getSentenceID1 always matches getSentenceBody1.
     */
    public static void setSentenceBody1(String aSentenceID1, String aSentenceBody1) {
        gSentenceBody1 = aSentenceBody1;
        gSentenceID1 = aSentenceID1;
    }

    private static String gSentenceBody2;

    public static String getSentenceBody2() {
        return gSentenceBody2;
    }

    public static void setSentenceBody2(String aSentenceID2, String aSentenceBody2) {
        gSentenceBody2 = aSentenceBody2;
        gSentenceID2 = aSentenceID2;
    }


    private static String gSentenceID1;

    public static String getSentenceID1() {
        return gSentenceID1;
    }

    private static String gSentenceID2;

    public static String getSentenceID2() {
        return gSentenceID2;
    }

    public static void HTTP_Header_clearParams() {
        // Both parallel lists are emptied together; parameters otherwise build up across calls to
        // the add methods.
        gHTTP_ParamNames.clear();
        gHTTP_ParamValues.clear();
    }

    public static int HTTP_Header_getCount() {
        int lRet = 0;


        // Reports zero when the name and value lists differ in size, so the array getters below
        // then return empty arrays instead of mismatched pairs.
        if ((gHTTP_ParamNames != null) && (gHTTP_ParamValues != null)) {
            if (gHTTP_ParamValues.size() == gHTTP_ParamNames.size()) {
                lRet = gHTTP_ParamNames.size();
            }
        }
        return lRet;
    }

    public static String[] HTTP_Header_getNames() {
        // The count is computed again on every loop test; it is the same value because nothing
        // here changes the lists during the copy.
        String[] lRet = new String[HTTP_Header_getCount()];
        for (int i = 0; i < HTTP_Header_getCount(); i++) {
            lRet[i] = gHTTP_ParamNames.get(i);
        }
        return lRet;
    }

    public static String[] HTTP_Header_getValues() {
        String[] lRet = new String[HTTP_Header_getCount()];
        for (int i = 0; i < HTTP_Header_getCount(); i++) {
            lRet[i] = gHTTP_ParamValues.get(i);
        }
        return lRet;
    }

    public static void HTTP_Header_addParam(String a_Name, String a_Values)
    {
        // Name and value are appended to the same position in the two lists, which keeps them
        // paired by index.
        gHTTP_ParamNames.add(a_Name);
        gHTTP_ParamValues.add(a_Values);
    }

    public static boolean HTTP_Header_addParams(String[] a_Names, String[] a_Values)
    {
        // Adds all pairs or none: it returns false and adds nothing when the arrays are empty or
        // of different lengths.
        boolean lRet = setOtherWebServiceParams(a_Names, a_Values);
        return lRet;
    }


    private static String gResponseAdditionalHeaders = null;

    public static String getResponseAdditionalHeaders() {
        return gResponseAdditionalHeaders;
    }

    public static void setResponseAdditionalHeaders(String gResponseAdditionalHeaders1) {
        gResponseAdditionalHeaders = gResponseAdditionalHeaders1;
    }

    private static Header[] gResponseHeaders = null;

    public static Header[] getResponseHeaders()
    {
        return gResponseHeaders;
    }

    public static void setResponseHeaders(Header[] aResponseHeaders)
    {
        gResponseHeaders = aResponseHeaders;
    }

    /**
     * Parallel lists: index i in gHTTP_ParamNames is the header name for index i in
     * gHTTP_ParamValues.
     */
    private static ArrayList<String> gHTTP_ParamNames = new ArrayList<>();
    private static ArrayList<String> gHTTP_ParamValues = new ArrayList<>();

    public static boolean setOtherWebServiceParams(String[] a_Names, String[] a_Values) {
        boolean lRet = false;

        // A null array throws here, because length is read without a null check; for example names
        // {"a","b"} with values {"1"} return false and add nothing.
        if ((a_Names.length > 0) && (a_Names.length == a_Values.length)) {
            for (int i = 0; i < a_Names.length; i++) {
                gHTTP_ParamNames.add(a_Names[i]);
                gHTTP_ParamValues.add(a_Values[i]);
            }
            lRet = true;
        }
        return lRet;
    }


    public static String getPackageName() {
        String aRet;

        // Requires setMainApplicationActivity to have run; an empty package name is replaced by a
        // fixed placeholder so callers never get "".
        aRet = getMainApplicationActivity().getPackageName();
        if (aRet.length() == 0) {
            aRet = "com.unknown.package";
        }

        return aRet;
    }

    private static LocalLiveSdkClass gLocalLiveSdkClass = null;

    public static LocalLiveSdkClass getLocalLiveSdkClass() {
        return gLocalLiveSdkClass;
    }

    public static void setLocalLiveSdkClass(LocalLiveSdkClass gLocalLiveSdkClass1) {
        gLocalLiveSdkClass = gLocalLiveSdkClass1;
    }

    private static String gSDKKey;

    public static String getSDKKey() {
        return gSDKKey;
    }

    public static void setSDKKey(String aSDKKey) {
        gSDKKey = aSDKKey;
    }

    private static wrapper_liveness gwrapper_liveness = null;

    public static wrapper_liveness getwrapper_liveness() {
        return gwrapper_liveness;
    }

    public static void setwrapper_liveness(wrapper_liveness aWrapper_liveness) {
        gwrapper_liveness = aWrapper_liveness;
    }

    public static Bitmap getBitmapLogo(Context aContext) {
        Bitmap aRet = null;
        int aID = 0;
        Resources res = null;
        // The application ID picks the logo: 0 gives glogo, 2 gives plogo, and any other value
        // gives flogo.
        switch (getApplicationID()) {

            case 0:
                res = aContext.getResources();
                aID = R.drawable.glogo;
                // getResourceIdByName with an int first argument returns that int, so the id
                // compiled into R is what gets decoded.
                aRet = BitmapFactory.decodeResource(res, getResourceIdByName(aID, "drawable", "glogo"));
                break;
            case 2:
                res = aContext.getResources();
                aID = R.drawable.plogo;
                aRet = BitmapFactory.decodeResource(res, getResourceIdByName(aID, "drawable", "plogo"));
                break;
            default:
                res = aContext.getResources();
                aID = R.drawable.flogo;
                aRet = BitmapFactory.decodeResource(res, getResourceIdByName(aID, "drawable", "flogo"));
                break;
        }
        return aRet;
    }

    public static Drawable getLogo(Context aContext) {
        Bitmap aBitmap = getBitmapLogo(aContext);
        // Wraps the decoded bitmap with the context's resources so the drawable is scaled for the
        // screen density.
        return new BitmapDrawable(aContext.getResources(), aBitmap);
    }

    public static boolean getShowLogos() {
        boolean aRet = false;
        aRet = cShowLogos;
        return aRet;
    }

    public static int getApplicationID() {
        return gApplicationID;
    }

    public static void setApplicationID(int gApplicationID1) {
        gApplicationID = gApplicationID1;
    }

    private static int gApplicationID = 0;

    private static JsoneKeysAndValue gJsoneKeysAndValue = null;

    public static JsoneKeysAndValue getJsoneKeysAndValue() {
        return gJsoneKeysAndValue;
    }

    public static void setJsoneKeysAndValue(JsoneKeysAndValue aJsoneKeysAndValue) {
        gJsoneKeysAndValue = aJsoneKeysAndValue;
    }

    /**
     * Updates the existing holder in place when there is one, so other code holding that object
     * sees the new keys.
     */
    public static void setJsoneKeysAndValue(String aUserID, String aKey2, String aKey3, String aKey4) {
        if (gJsoneKeysAndValue == null) {
            gJsoneKeysAndValue = new JsoneKeysAndValue(aUserID, aKey2, aKey3, aKey4);
        } else {
            gJsoneKeysAndValue.setUserID(aUserID);
            gJsoneKeysAndValue.setKey2(aKey2);
            gJsoneKeysAndValue.setKey3(aKey3);
            gJsoneKeysAndValue.setKey4(aKey4);
        }
    }

    public static MyClassSize GetCameraSize(Camera camera) {
        // Reads the legacy Camera parameters, so the camera must already be open; the size
        // returned is the current preview size, not a supported-size list.
        Camera.Parameters cameraParams = camera.getParameters();
        Camera.Size cameraSize = cameraParams.getPreviewSize();
        MyClassSize retSize = new MyClassSize(cameraSize.width, cameraSize.height);
        return retSize;
    }

    public static MyClassSize GetPicturSize(Camera camera) {
        Camera.Parameters cameraParams = camera.getParameters();
        Camera.Size cameraSize = cameraParams.getPictureSize();
        MyClassSize retSize = new MyClassSize(cameraSize.width, cameraSize.height);
        return retSize;
    }

    public static MyClassSize GetScreenSize(Activity aActivity) {
        // get the screen size of the device
        DisplayMetrics metrics = new DisplayMetrics();

        // Uses the default display's metrics, whose pixel width and height follow the current
        // orientation.
        Display display = aActivity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        MyClassSize retScreensize = new MyClassSize(metrics.widthPixels, metrics.heightPixels);
        return retScreensize;
    }

    private static String gOvaleHint = "";
    private static byte[] gOvaleHintSound = null;

    // The hint sound is kept only while sound is active
    public static void setOvaleHint(String aHint, byte[] aOvaleHintSound) {
        // Null is stored as "" so getOvaleHint never returns null.
        if (aHint == null) {
            aHint = "";
        }
        gOvaleHint = aHint;

        if (getIsActiveSound()) {
            gOvaleHintSound = aOvaleHintSound;
        } else {
            gOvaleHintSound = null;
        }
    }


    public static String getOvaleHint() {
        return gOvaleHint;
    }

    public static byte[] getOvaleHintSound() {
        return gOvaleHintSound;
    }


    private static Bitmap gExternalFaceImage = null;

    public static Bitmap getExternalFaceImage() {
        return gExternalFaceImage;
    }

    public static void setExternalFaceImage(Bitmap aExternalFaceImage) {
        gExternalFaceImage = aExternalFaceImage;
    }

    private static Bitmap gCardPic = null;
    private static Bitmap gFaceOnCard = null;


    public static Bitmap getCardPic() {
        return gCardPic;
    }

    public static Bitmap getFaceOnCard() {
        return gFaceOnCard;
    }


    /**
     * The card picture and the face cropped from it are set together so the pair stays consistent.
     */
    public static void setFaceOnCard(Bitmap aCardPic, Bitmap aFaceOnCard) {
        gCardPic = aCardPic;
        gFaceOnCard = aFaceOnCard;
    }

    public static byte[] getPNGFromBitmap(Bitmap aBimap, int aCompresPercent) {
        byte[] aRet;

        ByteArrayOutputStream aBos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument for this format and the output
        // size does not depend on aCompresPercent.
        aBimap.compress(Bitmap.CompressFormat.PNG, aCompresPercent, aBos);
        aRet = aBos.toByteArray();
        return aRet;
    }


    /**
     * Clears the camera-screen references and resets the video and record states to their starting
     * values; activities, bitmaps, voice and video bytes and flags keep their values.
     */
    public static void FreeObjects() {
        gCameraSize = null;
        gOvalSurface = null;
        gwrapper_liveness = null;
        gHintText = null;
        gFaceVideoState = FaceVideoState.fvsZoom;
        gRecordeState = enmRecordeState.First;

        gCamface = null;
        gCameraFragment1 = null;
        gCameraFragment2 = null;

    }

    /**
     * Returns the id it is given; the name arguments play no part in the result.
     */
    public static int getResourceIdByName(int id, String expectedClassName, String resourceName) {
        return id;
    }

    // Looks up a resource id by reflection on the application's R class
    private static int getResourceIdByName(String expectedClassName, String resourceName) {
        int resourceId = 0;

        String packageName = getApplicationContext().getPackageName();

        Class<?> resourceClass = null;

        try {
            // Resources are looked up in the R class of the application's package, found by name,
            // and its nested classes such as R$drawable are searched.
            Class<?>[] nestedClasses = Class.forName(packageName + ".R").getClasses();
            for (int i = 0; i < nestedClasses.length; i++) {
                Class<?> nestedClass = nestedClasses[i];
                // Nested class names have the form "pkg.R$drawable", so the part after '$' is
                // compared with the requested type.
                if (nestedClass.getName().split("\\$")[1].equals(expectedClassName)) {
                    resourceClass = nestedClasses[i];
                    break;
                }
            }

            if (resourceClass != null) {
                // Any reflection failure is printed and leaves the id at 0, so callers must treat
                // 0 as "not found".
                resourceId = resourceClass.getField(resourceName).getInt(resourceClass);
            }

            return resourceId;
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return resourceId;
    }

    private static FragmentController1 gCameraFragment1 = null;
    private static FragmentController2 gCameraFragment2 = null;

    private static FragmentController1 getCameraFragment1() {
        return gCameraFragment1;
    }

    private static void setCameraFragment1(FragmentController1 aCameraFragment1) {
        gCameraFragment1 = aCameraFragment1;
    }

    private static FragmentController2 getCameraFragment2() {
        return gCameraFragment2;
    }

    private static void setCameraFragment2(FragmentController2 aCameraFragment2) {
        gCameraFragment2 = aCameraFragment2;
    }

    /**
     * The stored gUseCamea2 flag decides which controller type is returned, so callers cast the
     * result to match that flag.
     */
    public static Object getCameraFragments() {
        if (!getUseCamea2())
            return getCameraFragment1();
        else
            return getCameraFragment2();
    }

    public static void setCameraFragment(Object aCameraFragment) {
        // The cast follows the flag at the time of the call; passing a controller of the other
        // type throws ClassCastException, so setUseCamea2 must be set before this.
        if (!getUseCamea2()) setCameraFragment1((FragmentController1) aCameraFragment);
        else setCameraFragment2((FragmentController2) aCameraFragment);
    }

    public static boolean gUseCamea2 = false;

    public static boolean getUseCamea2() {
        return gUseCamea2;
    }

    public static void setUseCamea2(boolean aUseCamea2) {
        gUseCamea2 = aUseCamea2;
    }


    public static String getInternalID() {
        // Requires the main activity; reads the per-device secure ANDROID_ID setting and
        // lower-cases it.
        return Settings.Secure.getString(getMainApplicationActivity().getContentResolver(), Settings.Secure.ANDROID_ID).toLowerCase();
    }


    public static String getMacAddr() {
        String retStr = "";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, in any case, is used; all others are skipped.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }


                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte is printed as two upper-case hex digits and a colon, so bytes 0x0A
                    // and 0xFF give "0A:FF:" before the last colon is removed.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                // Returns on the first wlan0 match; with no match, or on any exception, the method
                // returns "".
                return res1.toString().toUpperCase();
            }
        }
        catch (Exception ex) {
        }
        return retStr;
    }

    // A "tun0" interface that is up is taken as an active VPN
    public static boolean CheckVPN() {
        if (!cCheckVPN) {
            return false;
        }
        List<String> networkList = new ArrayList<String>();
        try {
            // Only interfaces that report up are collected, so a configured but inactive tunnel
            // does not count.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isUp()) {
                    networkList.add(nif.getName());
                }
            }
        }
        catch (Exception ex) {
            // A failure is logged and the list collected so far is still tested, so an early
            // failure reads as no VPN.
            Log.d("Err", "isVpnUsing Network List didn't received");
        }
        // Only the exact name "tun0" counts.
        return networkList.contains("tun0");
    }


    public static boolean WriteFileToExternalStorage(byte[] aFileValue, String FolderName, String aFileName) {
        try {
            File file = new File(FolderName);
            // mkdir creates only the last folder level, so the parent path must already exist.
            if (!file.exists()) {
                file.mkdir();
            }

            // FolderName is joined directly to the file name, so it must end with a separator,
            // such as the folders returned by getVideoFolder.
            File gpxfile = new File(FolderName + aFileName);
            boolean isCreate = gpxfile.createNewFile();
            // Opening the stream truncates any existing file, so the result of createNewFile does
            // not change the outcome.
            FileOutputStream fos = new FileOutputStream(gpxfile);
            fos.write(aFileValue);
            fos.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static int fnRandom(int aMax) {
        Random r = new Random();
        // Returns 0 to aMax - 1; aMax must be positive, because Random.nextInt throws for zero or
        // negative bounds.
        return r.nextInt(aMax);
    }


    public static boolean CheckInternetAccess(Context context) {

        // Test mode reports access without asking the system.
        if (getTestMode()) {
            return true;
        }

        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aMobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo aWifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only the mobile and Wi-Fi network types are checked, and either one being CONNECTED is
        // enough.
        if ((aMobileInfo != null && aMobileInfo.getState() == NetworkInfo.State.CONNECTED) || (aWifiInfo != null && aWifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getWebSite() {
        return "https://www.vendor.example/";
    }


    public static void onclick_website(Activity act) {
        String gURL = PublicVals.getWebSite();
        // The site is opened through an ACTION_VIEW intent, so the system chooses the app that
        // shows it; a null activity does nothing.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gURL));
        if (act != null)
            act.startActivity(viewIntent);
    }

    public static SendDataDialog gSendDataDialog = null;

    public static SendDataDialog getSendDataDialog() {
        return gSendDataDialog;
    }

    public static void setSendDataDialog(SendDataDialog a_SendDataDialog) {
        gSendDataDialog = a_SendDataDialog;
    }


    public static boolean getTestMode() {
        return PublicVals.cTestMode;
    }

    public static void showToast(final String text) {

        // Requires the main activity; with none stored the toast is dropped quietly, and with one
        // it is shown on that activity's UI thread from any caller thread.
        final Activity activity = getMainApplicationActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // Closes the form and lets the SDK show the next one
    public static void CloseForm(Activity actMain, IdentityVerificationSDK_EventListener.Workflow aMode) {
        if (actMain != null) {
            // The activity finishes first, and opening the next form is posted to the main looper
            // so that it runs after the current message is done; setLocalLiveSdkClass must have
            // run, because the posted code calls the stored object without a null check.
            actMain.finish();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    getLocalLiveSdkClass().ShowNextFrom();
                }
            });
        }
    }


    // Converts spoken English digit words to digits joined by aSeparator; unknown words become "???"
    public static String StringNumberToNumberEN(String aStringNumber, String aSeparator) {
        String aRet = "";

        // Splits on single spaces after upper-casing; runs of spaces give empty tokens, which the
        // default branch skips, so "one  two x" with "-" gives "1-2-???".
        String[] aInputValue = aStringNumber.toUpperCase().trim().split(" ");
        List<String> aOutPutValue = new ArrayList<String>();

        for (int i = 0; i < aInputValue.length; i++) {
            String avalue = aInputValue[i].trim();
            switch (avalue) {
                case "ONE":
                    aOutPutValue.add("1");
                    break;
                case "TWO":
                    aOutPutValue.add("2");
                    break;
                case "THREE":
                    aOutPutValue.add("3");
                    break;
                case "FOUR":
                    aOutPutValue.add("4");
                    break;
                case "FIVE":
                    aOutPutValue.add("5");
                    break;
                case "SIX":
                    aOutPutValue.add("6");
                    break;
                case "SEVEN":
                    aOutPutValue.add("7");
                    break;
                case "EIGHT":
                    aOutPutValue.add("8");
                    break;
                case "NINE":
                    aOutPutValue.add("9");
                    break;
                case "ZERO":
                    aOutPutValue.add("0");
                    break;
                default:
                    // Only non-empty unknown tokens become "???", so gaps in the speech do not add
                    // markers.
                    if (avalue.trim().length() > 0)
                        aOutPutValue.add("???");
                    break;
            }
        }

        // The separator goes only between items, so an input with no tokens returns "".
        for (int ii = 0; ii < aOutPutValue.size(); ii++) {
            if (aRet.length() > 0) {
                aRet = aRet + aSeparator;
            }
            aRet = aRet + aOutPutValue.get(ii);
        }

        return aRet.trim();
    }


    // Converts spoken French digit words to digits joined by aSeparator; unknown words become "???"
    public static String StringNumberToNumberFR(String aStringNumber, String aSeparator) {
        String aRet = "";

        // Same tokenizing and joining as the English version; accented input such as "zéro"
        // becomes "ZÉRO" and matches its own case, so "un deux zéro" with " " gives "1 2 0".
        String[] aInputValue = aStringNumber.toUpperCase().trim().split(" ");
        List<String> aOutPutValue = new ArrayList<String>();

        for (int i = 0; i < aInputValue.length; i++) {
            String avalue = aInputValue[i].trim();
            switch (avalue) {
                case "UN":
                    aOutPutValue.add("1");
                    break;
                case "DO":
                    aOutPutValue.add("2");
                    break;
                case "TROIS":
                    aOutPutValue.add("3");
                    break;
                case "QUATRE":
                    aOutPutValue.add("4");
                    break;
                case "CINQ":
                    aOutPutValue.add("5");
                    break;
                case "SIX":
                    aOutPutValue.add("6");
                    break;
                case "SEPT":
                    aOutPutValue.add("7");
                    break;
                case "HUIT":
                    aOutPutValue.add("8");
                    break;
                case "NEUF":
                    aOutPutValue.add("9");
                    break;
                case "ZERO":
                    aOutPutValue.add("0");
                    break;
                // Spellings with and without the accent both map to 0, as do several spoken forms
                // of 2.
                case "ZÉRO":
                    aOutPutValue.add("0");
                    break;
                case "QUATORZE":
                    aOutPutValue.add("4");
                    break;
                case "DEUX":
                    aOutPutValue.add("2");
                    break;
                case "DEU":
                    aOutPutValue.add("2");
                    break;

                default:
                    if (avalue.trim().length() > 0)
                        aOutPutValue.add("???");
                    break;
            }
        }

        for (int ii = 0; ii < aOutPutValue.size(); ii++) {
            if (aRet.length() > 0) {
                aRet = aRet + aSeparator;
            }
            aRet = aRet + aOutPutValue.get(ii);
        }

        return aRet.trim();
    }


    public static int searchArrayInt(int aArray[], int aValue) {
        // Returns the first matching index; null, empty or no-match arrays all give -1, so {4,7,7}
        // with 7 gives 1.
        int result = -1;

        if (aArray == null) {
        } else {
            if (aArray.length == 0) {
            } else {
                for (int i = 0; i < aArray.length; i++) {
                    if (aArray[i] == aValue) {
                        result = i;
                        break;
                    }
                }
            }
        }

        return result;
    }

    public static boolean searchArrayIntBoolean(int aArray[], int aValue) {
        // True exactly when searchArrayInt finds an index, including index 0.
        return (searchArrayInt(aArray, aValue) > -1);
    }


    // Percentage of equal parts when both strings split into the same number of parts
    public static int CompareArrString(String aStr1, String aStr1Divide, String aStr2, String aStr2Divide) {
        int aRet = 0;

        // Both split arguments are regular expressions, so a divider such as "." must be escaped.
        String[] aInputValue1 = aStr1.split(aStr1Divide);
        String[] aInputValue2 = aStr2.split(aStr2Divide);

        if (aInputValue1.length != 0 && aInputValue2.length != 0) {
            if (aInputValue1.length == aInputValue2.length) {
                int aMaxFound = aInputValue1.length;
                // Integer division sets each part's score: three parts give 33 each, so three
                // matches score 99 and two score 66; different part counts score 0.
                int aPartScore = 100 / aMaxFound;

                for (int i = 0; i < aInputValue1.length; i++) {
                    // Parts are compared by position and case matters.
                    if (aInputValue1[i].compareTo(aInputValue2[i]) == 0) {
                        aRet = aRet + aPartScore;
                    }
                }
            }
        }

        return aRet;
    }

    public static void DeleteVideoFile(String fullName) {
        // In test mode the file is kept so it can be inspected.
        if (!getTestMode())
            DeleteFile(fullName);
    }


    public static void DeleteFile(String aPic) {
        File file = new File(aPic);
        if (file.exists())
            file.delete();
    }


    public static void mkDir(String aFolderName)
    {
        File folder = new File(aFolderName);
        // mkdirs creates any missing parent folders; the result is not checked, so a failure goes
        // unnoticed here.
        boolean success = false;

        if (!folder.exists()) {
            success = folder.mkdirs();
        }
    }

    // Reads the whole file, then deletes it
    public static byte[] GetByteArrayFromFile(String aFullPicPath) {
        byte[] retValue = null;

        File file = new File(aFullPicPath);
        // The buffer is sized from the file length, which is 0 for a missing file, and one read
        // call fills it.
        byte[] bytes = new byte[(int) file.length()];
        BufferedInputStream bis;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            bis.read(bytes, 0, bytes.length);
            bis.close();
            retValue = bytes;
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

        // The file is removed even when the read failed, except in test mode, where
        // DeleteVideoFile keeps it.
        DeleteVideoFile(aFullPicPath);

        return retValue;
    }

    // Builds a_Count random numbers of exactly a_Length digits, joined by aSpeakerForm1
    public static String getRandomNumberSentence(int a_Count, int a_Length, String aSpeakerForm1) {
        String lRet = "";


        if ((a_Count > 0) && (a_Length > 0)) {
            int aMaxRndValue = 0;
            // The switch sets the largest value for each digit count from 1 to 9; other lengths
            // leave 0 and the method returns "".
            switch (a_Length) {
                case 1: {
                    aMaxRndValue = 9;
                    break;
                }
                case 2: {
                    aMaxRndValue = 99;
                    break;
                }
                case 3: {
                    aMaxRndValue = 999;
                    break;
                }
                case 4: {
                    aMaxRndValue = 9999;
                    break;
                }
                case 5: {
                    aMaxRndValue = 99999;
                    break;
                }
                case 6: {
                    aMaxRndValue = 999999;
                    break;
                }
                case 7: {
                    aMaxRndValue = 9999999;
                    break;
                }
                case 8: {
                    aMaxRndValue = 99999999;
                    break;
                }
                case 9: {
                    aMaxRndValue = 999999999;
                    break;
                }
            }

            if (aMaxRndValue > 0) {
                for (int i = 0; i < a_Count; i++) {
                    int aTmp = 0;
                    // Draws until the number has exactly a_Length digits, since fnRandom excludes
                    // the bound: length 1 gives 0 to 8, length 3 gives 100 to 998.
                    do {
                        aTmp = fnRandom(aMaxRndValue);
                    } while (String.valueOf(aTmp).length() != a_Length);

                    if (i > 0) {
                        // The separator goes only between numbers, so 2 numbers of 3 digits with "
                        // " look like "482 107".
                        lRet = lRet + aSpeakerForm1;
                    }
                    lRet = lRet + String.valueOf(aTmp);
                }
            }
        }


        // Trimming also removes a whitespace separator at either end when a_Count is 1.
        lRet = lRet.trim();
        return lRet;
    }


    public static boolean fnFileExist(String FullFolderName) {
        boolean lRet = false;
        File aFolder = new File(FullFolderName);
        // True for an existing file or an existing folder.
        lRet = aFolder.exists();
        return lRet;
    }


    public static void WriteToFileDebug(byte[] a_Byte, String aData) {
    }


    public static boolean FileExist(String FolderName, String aFullFileName0) {
        boolean lRet = false;

        // The folder gets a trailing '/' and then another '/' is added; java.io.File collapses the
        // doubled separator when it normalizes the path, so the lookup still finds the file.
        String aFullFileName = AddBackeslash(FolderName) + "/" + aFullFileName0;


        File aFile = new File(aFullFileName);

        if ((aFile != null) && (aFile.exists())) {
            lRet = true;
        }

        return lRet;
    }


    public static enum enmVoiceRecord {
        RecSuccess, RecError, RecTimeOut, RecIgnore
    }

    public static enum enmFaceResult {
        Success, Spoof, Ignore, Fail, FaceNotFind, moveCloser, moveFar, getFit, PosError, GazeError, MultiFaceError, FaceNotInRect, TimeOut
    }


    private static enmFaceResult gFinalDetectionResult = null;

    public static enmFaceResult getFinalDetectionResult() {
        return gFinalDetectionResult;
    }

    public static void setFinalDetectionResult(enmFaceResult a_FinalDetectionResult) {
        gFinalDetectionResult = a_FinalDetectionResult;
    }

    // Maps native face check codes to enmFaceResult
    public static enmFaceResult FaceResultToenmFaceResult(int aResult) {
        enmFaceResult lRet = enmFaceResult.Success;
        // Unlisted codes, for example 108 or 0, map to Ignore through the default branch, the same
        // as 102.
        switch (aResult) {
            case 200:
                lRet = enmFaceResult.Success;
                break;
            case 100:
                lRet = enmFaceResult.PosError;
                break;
            case 101:
                lRet = enmFaceResult.GazeError;
                break;
            case 102:
                lRet = enmFaceResult.Ignore;
                break;
            case 103:
                lRet = enmFaceResult.FaceNotInRect;
                break;
            case 104:
                lRet = enmFaceResult.FaceNotFind;
                break;
            case 105:
                lRet = enmFaceResult.moveCloser;
                break;
            case 106:
                lRet = enmFaceResult.moveFar;
                break;
            case 107:
                lRet = enmFaceResult.getFit;
                break;
            case 109:
                lRet = enmFaceResult.MultiFaceError;
                break;
            default:
                lRet = enmFaceResult.Ignore;
                break;
        }
        return lRet;
    }


    public static String AddBackeslash(String a_URL) {
        String aURL = a_URL;
        // Empty strings are returned as they are, so "" never becomes "/"; "a/b" becomes "a/b/",
        // and "a/b/" is unchanged.
        if (aURL.length() > 0) {
            if (aURL.charAt(aURL.length() - 1) != '/') {
                aURL = aURL + "/";
            }
        }
        return aURL;
    }


    public static boolean getEnableScreenshotLockAndBackShareScreen() {
        // Test mode always turns the feature off, whatever value the setter stored.
        if (getTestMode())
            return false;
        else
            return  PublicVals.cEnableScreenshotLockAndBackShareScreen;
    }

    public static void setEnableScreenshotLockAndBackShareScreen(boolean aEnable) {
        cEnableScreenshotLockAndBackShareScreen = aEnable;
    }


}
