/*
 * Receives camera preview frames, posts each to the main thread, crops and rotates it into a
 * bitmap, checks the face against the oval rectangle, and records acceptable frames into the video
 * recorder. Per-result counters drive a state machine. The first success starts recording through
 * the active camera controller, and more than ten successes move from First to mid. Enough
 * successes and frames, an error limit or a timeout then end the session through FinishRecorde.
 * All state is static and shared with PublicVals, InitValues must run before frames arrive, and
 * ResetVals or ResetValsFirst clear the counters between attempts.
 */
package com.torrorel.detect_liveface;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorel.a_faceDetection.faceDetection;
import com.torrorel.detect_liveface.camera.fragment.FragmentController1;
import com.torrorel.detect_liveface.camera.fragment.FragmentController2;
import com.torrorel.othertools.ImageUtil;
import com.torrorel.othertools.PublicVals;
import com.torrorel.othertools.SDKStrings;
import com.torrorel.othertools.cTools;
import com.torrorel.sdk.R;

public  class CameraFragmentUtils{

    /**
     * These layouts are looked up in InitValues and also handed to PublicVals for other code to
     * use.
     */
    private static RelativeLayout gAllView,gRecodeView;
    private static LinearLayout OvalSurface;

    private static TextView gHintText;
    /**
     * Counts frames handed to the recorder and is reset only in InitValues, not in ResetVals; the
     * mid state needs it above 40 to finish.
     */
    private static int gFrameCounter;
    private static TextView START_CAMERA;
    private static ImageButton btnReadyRecorde;



    /**
     * Created lazily in InitValues and kept across sessions; ResetVals clears its pending tasks.
     */
    static private Videorec gVideorec ;
    /**
     * Set once the recorder is sized on the first preview frame and never cleared here, so later
     * sessions keep that size.
     */
    private static boolean gVideorecInited;

    /**
     * Guards FinishRecorde so a session ends only once; only InitValues resets it.
     */
    private static  boolean FinishRecordeCall;


    /**
     * Filled by FaceDetect; a counter grows only when its check is enabled, and ErrSuccessCount
     * also counts results turned into Success.
     */
    private static int  ErrGazeCount,ErrPosCount,
            ErrFaceNotFindCount ,
            ErrMultiFaceFindCount ,
            ErrFaceNotInRectCount,ErrFailCount ,ErrSuccessCount ;

    /**
     * CheckErrors reports an error only when a counter exceeds this, so the seventh counted miss
     * ends the session.
     */
    private static final int MaxFaceNotFind = 6;
    private static final int MaxMultiFaceFind = 6;


    /**
     * Both overloads count the frame before passing it on, so gFrameCounter includes the frame
     * added when recording starts.
     */
    private static void AddFrame(Bitmap aData ) {
        gFrameCounter++;
        gVideorec.AddFrame( aData);
    }
    private static void AddFrame(byte[] aData ) {
        gFrameCounter++;
        gVideorec.AddFrame( aData);
    }

    /**
     * Face-not-found is tested before multiple faces. Each branch pairs its enabled check with
     * either value of the camera flag, so the result depends only on the check flag and the
     * counter exceeding 6.
     */
    public static PublicVals.enmFaceResult CheckErrors() {
        if ( ( PublicVals.getIsCheckFaceNotFind()  && PublicVals.getUseCamea2() &&  ErrFaceNotFindCount > MaxFaceNotFind)|| (PublicVals.getIsCheckFaceNotFind() && !PublicVals.getUseCamea2() && ErrFaceNotFindCount > MaxFaceNotFind) )
            return PublicVals.enmFaceResult.FaceNotFind;
        else if ( (PublicVals.getIsCheckMultiFace() && PublicVals.getUseCamea2() && ErrMultiFaceFindCount > MaxMultiFaceFind) || (PublicVals.getIsCheckMultiFace() && !PublicVals.getUseCamea2() && ErrMultiFaceFindCount > MaxMultiFaceFind) )
            return PublicVals.enmFaceResult.MultiFaceError;
        else
            return PublicVals.enmFaceResult.Success;
    }

    /**
     * Classifies one frame and updates the counters and the oval hint. It returns TimeOut before
     * running detection when the current state's time limit is exceeded.
     */
    private static PublicVals.enmFaceResult FaceDetect(Bitmap aData , Rect ARect) {
        // The timestamp is taken only while recording; otherwise it stays 0 and the difference
        // below is computed from zero.
        long lTime =0;

        if (PublicVals.getMainIsRecording()) {
            lTime = System.currentTimeMillis();
        }

        // First and mid states have separate limits, both measured from the stored start time,
        // which the First-to-mid transition resets.
        if (PublicVals.getRecordeState() == PublicVals.enmRecordeState.First && lTime - PublicVals.getStartRecordeTime() > PublicVals.cMaxTimeOutFirst) {
            return PublicVals.enmFaceResult.TimeOut;
        }else if (PublicVals.getRecordeState() == PublicVals.enmRecordeState.mid && lTime - PublicVals.getStartRecordeTime() > PublicVals.cMaxTimeOutLast) {
            return PublicVals.enmFaceResult.TimeOut;
        }

        //call face detection
        PublicVals.enmFaceResult lRes = faceDetection.FaceDetect_Check(aData , ARect);
        // hints for checks that are switched off keep this prefix
        String hintPrefix ="Ignore ";

        switch (lRes) {
            case Success:
            {
                ErrSuccessCount++;
                PublicVals.setOvaleHint( ""+SDKStrings.getLivesess_Messages_msgHoldSteady() , SDKStrings.getLivesess_Messages_msgHoldSteady_Sound());
            }
                break;
            // With rectangle checking off, the frame counts as a success, and no hint is set, so
            // the previous hint stays.
            case FaceNotInRect:
                if (PublicVals.getIsCheckFaceInRect())
                    ErrFaceNotInRectCount++;
                else
                {
                    ErrSuccessCount++;
                    lRes = PublicVals.enmFaceResult.Success;
                }
                break;
            case GazeError:
                if (PublicVals.getIsCheckGaze()) {
                    ErrGazeCount++;
                    hintPrefix ="";
                }
                PublicVals.setOvaleHint( hintPrefix+SDKStrings.getLivesess_Messages_msgLookCamera() , SDKStrings.getLivesess_Messages_msgLookCamera_Sound());
                break;
            case PosError:
                if (PublicVals.getIsCheckPOS()) {
                    ErrPosCount++;
                    hintPrefix = "";
                }
                PublicVals.setOvaleHint( hintPrefix+SDKStrings.getLivesess_Messages_msgHoldHeadHtraight() , SDKStrings.getLivesess_Messages_msgHoldHeadHtraight_Sound());

                break;
            // No hint is set here; fnonPreviewFrame then clears the shown text, because this
            // result is not among those whose hint it displays.
            case FaceNotFind:
                if (PublicVals.getIsCheckFaceNotFind())
                    ErrFaceNotFindCount++;
                break;
            case MultiFaceError:
                if (PublicVals.getIsCheckMultiFace()) {
                    ErrMultiFaceFindCount++;
                    hintPrefix ="";
                }
                PublicVals.setOvaleHint( hintPrefix+SDKStrings.getLivesess_Messages_msgMultiFace() , SDKStrings.getLivesess_Messages_msgMultiFace_Sound());
                break;
            // moveFar, moveCloser and getFit share one rule. With rectangle checking off they
            // become Success, count as successes and show the prefixed hint. Otherwise they keep
            // their result and show the hint without prefix.
            case moveFar:
                if  (!PublicVals.getIsCheckFaceInRect()) {
                    ErrSuccessCount++;
                    lRes = PublicVals.enmFaceResult.Success;
                } else {
                    hintPrefix = "";
                }
                PublicVals.setOvaleHint( hintPrefix+SDKStrings.getLivesess_Messages_msgMoveFar() , SDKStrings.getLivesess_Messages_msgMoveFar_Sound());
                break;
            case moveCloser:
                if  (!PublicVals.getIsCheckFaceInRect()) {
                    ErrSuccessCount++;
                    lRes = PublicVals.enmFaceResult.Success;
                } else {
                    hintPrefix = "";
                }
                PublicVals.setOvaleHint( hintPrefix+SDKStrings.getLivesess_Messages_msgMoveClose() , SDKStrings.getLivesess_Messages_msgMoveClose_Sound());
                break;
            case getFit:
                if  (!PublicVals.getIsCheckFaceInRect()) {
                    ErrSuccessCount++;
                    lRes = PublicVals.enmFaceResult.Success;
                } else {
                    hintPrefix = "";
                }
                PublicVals.setOvaleHint( hintPrefix+SDKStrings.getLivesess_Messages_msgFrameFace() , SDKStrings.getLivesess_Messages_msgFrameFace_Sound());
                break;
        }
        return lRes;
    }



    /**
     * Gaze and pose errors still go into the video even when those checks are enabled; every other
     * non-success result skips the frame.
     */
    private static boolean isAddFrame(PublicVals.enmFaceResult  aRes) {
        return  (aRes == PublicVals.enmFaceResult.Success  || aRes == PublicVals.enmFaceResult.GazeError || aRes == PublicVals.enmFaceResult.PosError);
    }


    /**
     * Clears the recording flag and enables detection, so that the next successful frame can start
     * recording.
     */
    public static void InitForStartRecording(){

        PublicVals.setMainIsRecording( false);
        PublicVals.setActiveFaceDetect( true);
    }


    /**
     * Blocks by polling GetStateEncoder until it reports false. Reached from FinishRecorde, this
     * runs on the main thread, because frames are processed in a posted Runnable.
     */
    public static boolean CreateVideo() {
        gVideorec.CreateVideo();

        // wait until the encoder has finished
        while (gVideorec.GetStateEncoder());

        return true;
    }




    /**
     * Must run before preview frames arrive: it creates the recorder, resets the session flags,
     * picks a random challenge and binds the views, registering each view with PublicVals.
     */
    public static void InitValues(View aView , Activity aactivity){
        int   lResID;

        if (gVideorec == null)
            gVideorec = new Videorec();

        isBusy = false;
        FinishRecordeCall = false;
        gFrameCounter = 0;

        // The switch adds 10, so cases 5 to 9 match only when lrand is -5 to -1; for example, 3
        // gives 13 and selects fvsZoom.
        int lrand = PublicVals.fnRandom( 10);
        PublicVals.FaceVideoState  lVideoState;
        switch ( lrand+ 10){
            case 5: lVideoState =        PublicVals.FaceVideoState.fvsSmile ;
                break;
            case 6: lVideoState =        PublicVals.FaceVideoState.fvsMoveUP ;
                break;
            case 7: lVideoState =        PublicVals.FaceVideoState.fvsMoveDown ;
                break;
            case 8: lVideoState =        PublicVals.FaceVideoState.fvsMoveLeft ;
                break;
            case 9: lVideoState =        PublicVals.FaceVideoState.fvsMoveRight ;
                break;
            default:
                lVideoState =        PublicVals.FaceVideoState.fvsZoom ;
                break;
        }
        PublicVals.setFaceVideoState(lVideoState);
        lResID =PublicVals.getResourceIdByName( R.id.AllView,"id" , "AllView");
        gAllView = aView.findViewById ( lResID);
        PublicVals.setRelativeLayoutAllView(gAllView);

        lResID =PublicVals.getResourceIdByName( R.id.hinttext,"id" , "hinttext");
        gHintText = aView.findViewById ( lResID);
        PublicVals.setHintText(gHintText );

        // The debug text is forced visible only in test mode; otherwise it keeps its layout
        // visibility.
        if (PublicVals.getTestMode())
            gHintText.setVisibility(View.VISIBLE);



        lResID  = PublicVals.getResourceIdByName( R.id.START_CAMERA, "id", "START_CAMERA");
        START_CAMERA =  aView.findViewById ( lResID);
        START_CAMERA.setText(SDKStrings.getLivesess_startCamera());

        lResID  = PublicVals.getResourceIdByName( R.id.EditSendButton, "id", "EditSendButton");
        btnReadyRecorde = aView.findViewById ( lResID);
        PublicVals.setBtnReadyRecorde(btnReadyRecorde );


        lResID  = PublicVals.getResourceIdByName( R.id.RecodeView, "id", "RecodeView");
        gRecodeView = aView.findViewById ( lResID);
        PublicVals.setLivenessRecordeLayout(gRecodeView );

        lResID  = PublicVals.getResourceIdByName( R.id.OvalSurface, "id", "OvalSurface");
        OvalSurface = aView.findViewById ( lResID);
        PublicVals.setOvalSurface(OvalSurface);

        // The oval overlay is placed inside OvalSurface, whose background is made transparent
        // around it.
        OvalViewCalss ovalView = new OvalViewCalss(aactivity);

        PublicVals.getOvalSurface().addView(ovalView);
        PublicVals.getOvalSurface().setBackgroundColor(Color.TRANSPARENT);

        PublicVals.setOvalViewCalss(ovalView);
    }

    /**
     * Clears the counters and recorder tasks and switches detection off. gFrameCounter and
     * FinishRecordeCall are left unchanged, so only InitValues resets them.
     */
    public static void ResetVals(){
        ErrGazeCount = 0;
        ErrPosCount = 0;
        ErrFaceNotFindCount = 0 ;
        ErrMultiFaceFindCount  = 0 ;
        ErrFaceNotInRectCount=0;
        ErrFailCount = 0   ;
        ErrSuccessCount  = 0 ;


        // The null check covers calls made before InitValues has created the recorder.
        if (gVideorec != null)
            gVideorec.ClearTask();


        isBusy = false;
        PublicVals.setActiveFaceDetect( false);
        PublicVals.setFaceDetectBusy( false);

    }

    /**
     * Sets the state back to First before clearing counters, so the First timeout limit applies
     * again.
     */
    public static void ResetValsFirst(){
        PublicVals.setRecordeState(PublicVals.enmRecordeState.First);
        ResetVals();
    }

    /**
     * Enlarges only when zoom or move enlargement is enabled; it is reached when the zoom
     * challenge enters mid.
     */
    public static void SetLargeSize(){

        if (PublicVals.getIsZoomLargOrMove())
            PublicVals.fnSetLargeSize();
    }

    /**
     * This also switches detection off, so detection must be reactivated before frames are judged
     * again.
     */
    public static void SetSmallSize(){
        ResetVals();
        PublicVals.fnSetSmallSize();
    }

    /**
     * Runs on the main thread for one frame. The PublicVals busy flag skips frames while one is
     * being judged. After a FinishRecorde return that flag stays set, while detection is already
     * off.
     */
    private static void fnonPreviewFrame(byte[] aData ) {


        if (PublicVals.getTestMode())
            Log.d("Camera", "onPreviewFrame:"+ String.valueOf(aData.length ));

        // The recorder is initialised with the camera height before its width.
        if (!gVideorecInited) {
            gVideorecInited = true;
            gVideorec.Init( PublicVals.getCameraSize().getHeight(),  PublicVals.getCameraSize().getWidth());
        }


        if (PublicVals.getActiveFaceDetect() && !PublicVals.getFaceDetectBusy()) {

            PublicVals.setFaceDetectBusy( true);

            Bitmap lFrame = ImageUtil.CropAndRotateImage(aData , PublicVals.getCameraSize().getWidth() , PublicVals.getCameraSize().getHeight());
            // A failed crop releases the busy flag so that the next frame is judged.
            if (lFrame == null) {
                PublicVals.setFaceDetectBusy( false);
                return;
            }

            PublicVals.enmFaceResult lFaceDetectResult =   FaceDetect(lFrame, PublicVals.getOvalRectOnImage());

            if (PublicVals.getMainIsRecording()) {
                if (isAddFrame(lFaceDetectResult)) {
                    AddFrame(lFrame);
                }
            }

            if  (PublicVals.getTestMode())
                PublicVals.setHintTextStr( String.valueOf(PublicVals.fnRandom( 100)) + " " +  cTools.ErrToStr(lFaceDetectResult)
                        + "\n OK:" + String.valueOf(ErrSuccessCount) + " Fail:" + String.valueOf(ErrFailCount)+ " Rect:" + String.valueOf(ErrFaceNotInRectCount) + " NotFound:" + String.valueOf(ErrFaceNotFindCount)
                        + " MultiFace:" + String.valueOf(ErrMultiFaceFindCount) +  " Gaze:" + String.valueOf(ErrGazeCount) +  " Pose:" + String.valueOf(ErrPosCount)  );
            else
            {
                // Outside test mode, the oval hint is shown only for Success and the size or fit
                // results; any other result clears the text.
                if (lFaceDetectResult ==PublicVals.enmFaceResult.Success || lFaceDetectResult ==PublicVals.enmFaceResult.getFit
                        || lFaceDetectResult ==PublicVals.enmFaceResult.moveFar ||lFaceDetectResult ==PublicVals.enmFaceResult.moveCloser )
                    PublicVals.setHintTextStr(PublicVals.getOvaleHint());
                else
                    PublicVals.setHintTextStr("");
            }

            // the first good frame starts the recording
            if ( ErrSuccessCount == 1) {

                    // The first success is added to the video and kept as the sample frame before
                    // the controller for the active camera API starts recording.
                    if (!PublicVals.getMainIsRecording()) {
                        AddFrame(lFrame);
                        PublicVals.setSimapleFrame( lFrame);
                        if (!PublicVals.getUseCamea2()) {
                            ((FragmentController1) PublicVals.getCameraFragments()).fnMainStartRecording();
                        }else {
                            ((FragmentController2) PublicVals.getCameraFragments()).fnMainStartRecording();
                        }
                    }
            }

            // Order matters: error limits, checked only while recording, come first, then timeout,
            // then state transitions. In First, the 11th success moves to mid, restarts the timer
            // and enlarges the oval for the zoom challenge. In mid, once successes exceed 30 and
            // frames exceed 40, the session ends with CheckErrors' result.
            if (PublicVals.getMainIsRecording() && (CheckErrors() != PublicVals.enmFaceResult.Success) )  {
                    FinishRecorde(CheckErrors());
                    return;
            }    else if (lFaceDetectResult ==PublicVals.enmFaceResult.TimeOut){
                    FinishRecorde(PublicVals.enmFaceResult.TimeOut );
                    return;
            }   else if (PublicVals.getRecordeState() ==PublicVals.enmRecordeState.First && ErrSuccessCount > 10 && lFaceDetectResult ==PublicVals.enmFaceResult.Success) {
                    PublicVals.setRecordeState(PublicVals.enmRecordeState.mid);
                    PublicVals.setStartRecordeTime(System.currentTimeMillis());

                    if (PublicVals.getFaceVideoState() == PublicVals.FaceVideoState.fvsZoom) {
                        SetLargeSize();
                    }
                }else if (PublicVals.getRecordeState() == PublicVals.enmRecordeState.mid && ErrSuccessCount > 30 && gFrameCounter > 40) {
                        // There is no return here, so the busy flag below is still released after
                        // finishing.
                        FinishRecorde(CheckErrors());
                }
            PublicVals.setFaceDetectBusy( false);
        }
    }
    /**
     * Ends the session once. It stops detection and builds the video only on Success. It then
     * stops the active camera controller, stores the result and tells the liveness wrapper whether
     * the video is OK.
     */
    private static void FinishRecorde(PublicVals.enmFaceResult   aRes) {
        if (FinishRecordeCall)
            return;


        FinishRecordeCall = true;
        PublicVals.setStopAllFlag(true);
        PublicVals.setActiveFaceDetect( false);
        if (aRes == PublicVals.enmFaceResult.Success   ) {
                PublicVals.setVideoFaceResultIsOK(true);
                CreateVideo();
        } else {
            PublicVals.setVideoFaceResultIsOK(false);

        }
        if (!PublicVals.getUseCamea2()){
            ((FragmentController1)PublicVals.getCameraFragments()).stopPreview();
        }
        else {
            ((FragmentController2)PublicVals.getCameraFragments()).stopRecordingVideo(true);
        }

        PublicVals.setFinalDetectionResult( aRes);
        PublicVals.getwrapper_liveness().FinishView(PublicVals.getVideoFaceResultIsOK());
    }

    /**
     * Set while a frame is queued or running on the main thread; onPreviewFrame drops every frame
     * that arrives meanwhile.
     */
    private static boolean isBusy = false;

    /**
     * This is the entry point for camera callbacks: it posts the frame to the main looper and
     * returns at once, so at most one frame is pending.
     */
    public static void onPreviewFrame(final byte[] aData) {

        if (isBusy) {
            return;
        }

        isBusy = true;



        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CameraFragmentUtils.fnonPreviewFrame( aData);
                // Cleared after processing, including when fnonPreviewFrame returned early.
                isBusy = false;
            }
        });
    }


}
