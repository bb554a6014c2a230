/*
 * Runs an identity-verification wizard. A caller registers workflow steps with the plan methods,
 * calls Init once to configure the shared settings in PublicVals and start the liveness, voice,
 * card-face and MRZ engines, and then calls Start. Start clears shared results, copies the plan
 * list into per-step flags and calls ShowNextFrom, which launches the first pending step. Each
 * step leaves its output in PublicVals, where this instance is also registered, and ShowNextFrom
 * is public so it can be re-entered to pick the next step. When no step is left, EndOfWizard posts
 * the collected data through SendDataToWebService, and onGetResult turns liveness outcomes into
 * events for the caller's listener.
 */
package com.torrorel.othertools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.torrorel.detect_cardface.wrapper_facecard;
import com.torrorel.detect_liveface.Liveness_EventListener;
import com.torrorel.detect_liveface.wrapper_liveness;
import com.torrorel.detect_mrz.wrapper_mrzReader;
import com.torrorel.detect_selfie.frm_getSelfie;
import com.torrorel.detect_voice.ToolsVoice;
import com.torrorel.detect_voice.wrapper_voice;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener;
import com.torrorel.sdk.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class LocalLiveSdkClass implements Liveness_EventListener {

    //region private Values
    private Activity gActivity = null;
    /**
     * Passed to every voice recording that ShowNextFrom launches; it starts as true and only
     * setActiveVoiceCheckWithASR changes it.
     */
    private boolean ActiveVoiceCheckWithASR = true;

    /**
     * Init sets this to the instance itself, and gLiveness_EventListener forwards liveness results
     * through it, so Init must run before any liveness result arrives.
     */
    private LocalLiveSdkClass gLocalLiveSdkClass;
    /**
     * Created in Init; CallEvent and EndOfWizard both go through it, so Init must come before
     * Start or any event.
     */
    private SendDataToWebService gSendDataToWebService;
    private IdentityVerificationSDK_EventListener gIdentityVerificationSDK_EventListener;
    private SendDataDialog gSendDataDialog;
    private IdentityVerificationSDK_EventListener.enmSelfieState gSelfieState;

    private wrapper_liveness gwrapper_liveness = new wrapper_liveness();
    private wrapper_voice gwrapper_voice = new wrapper_voice();
    private wrapper_facecard gwrapper_facecard = new wrapper_facecard();
    private wrapper_mrzReader gwrapper_mrzReader = new wrapper_mrzReader();

    /**
     * The requested workflows in insertion order. addPlan keeps them unique, and a size above one
     * makes ShowNextFrom post MRZ data early.
     */
    private ArrayList<IdentityVerificationSDK_EventListener.Workflow> gPlans = new ArrayList<>();

    /**
     * Which steps the current run requested, copied from gPlans by Start; they also decide which
     * single request EndOfWizard sends.
     */
    private boolean gPlnLiveness = false;
    private boolean gPlnVoice = false;
    private boolean gPlnCardOCR = false;
    private boolean gPlnCardMRZ = false;
    private boolean gPlnCardface = false;
    private boolean gPlnSelfie = false;
    private boolean gPlnSpeakerVerification = false;
    private boolean gEndOfWizard = false;

    /**
     * Set when a step has been launched in this run, so a later ShowNextFrom call never launches
     * the same step twice.
     */
    private boolean gIsPlnLiveness = false;
    private boolean gIsPlnVoice = false;
    private boolean gIsPlnCardOCR = false;
    private boolean gIsPlnCardMRZ = false;
    private boolean gIsPlnCardface = false;
    private boolean gIsPlnSelfie = false;

    /**
     * The two speaker-verification recordings; EndOfWizard sends them only when both are non-null.
     */
    private byte[] gSpeakerData1 = null;
    private byte[] gSpeakerData2 = null;
    private boolean gIsPlnSpeakerVerification = false;
    /**
     * Next speaker prompt: frmPage0 launches the first recording, frmPage1 stores it and launches
     * the second, frmPage2 stores the second and lets the wizard move on.
     */
    private PublicVals.enmSpeakerVerificationFormState gSpeakerVerificationFormState = PublicVals.enmSpeakerVerificationFormState.frmPage0;

    //فرایند های خاص اینجا کنترل شده و جلوی تکرار گرفته میشود
    private boolean mrzPost = false;
    private boolean SpeakerPost = false;
    //endregion

    //region Utility Functions
    private void CallEvent(IdentityVerificationSDK_EventListener.enmResult result) {
        this.gSendDataToWebService.CallEvent(result);
    }

    /**
     * Runs at most once per run, because gEndOfWizard is cleared only by ResetValues. Exactly one
     * request is chosen, by priority: liveness, then selfie plus card face, then MRZ, then
     * speaker. For example, with plans {MRZ_Detect, Speaker_Verify} only the MRZ post is sent and
     * the speaker samples are not posted.
     */
    private void EndOfWizard() {
        if(this.gEndOfWizard)
            return;
        this.gEndOfWizard = true;

        if(this.gPlnLiveness) {
            // Every plan flag is passed, so this one request covers the other planned steps as
            // well.
            this.gSendDataToWebService.Liveness_HTTP_SendData(this.gPlnLiveness, this.gPlnVoice, this.gPlnCardOCR, this.gPlnCardMRZ, this.gPlnCardface, this.gPlnSelfie);
        } else if(this.gPlnSelfie && this.gPlnCardface) {
            this.gSendDataToWebService.FaceVerification_HTTP_SendData();
        } else if(this.gPlnCardMRZ) {
            // mrzPost may already be true because ShowNextFrom posts MRZ early when several plans
            // exist; this check stops a second post.
            if(!mrzPost) {
                mrzPost = true;
                this.gSendDataToWebService.MRZ_HTTP_SendData(true);
            }
        } else if(this.gPlnSpeakerVerification) {
            if(!SpeakerPost) {
                // If a sample is missing nothing is sent, and because gEndOfWizard is already set,
                // later calls in this run do not send either.
                if((this.gSpeakerData1 != null) && (this.gSpeakerData2 != null)) {
                    SpeakerPost = true;
                    this.gSendDataToWebService.Speaker_HTTP_SendData(true, this.gSpeakerData1, this.gSpeakerData2);
                }
            }
        }
    }

    /**
     * Called from Init after gActivity is set. The dynamic password is generated before any engine
     * starts, and the liveness engine receives the inner listener, so its results reach
     * onGetResult.
     */
    private void INITModels() {
        //جهت ست کردن رمز دینامیک
        AESCrypt.GnerateDynamicPassword(true);
        this.gwrapper_liveness.GataLiveness_INIT(this.gActivity, false, PublicVals.getSDKKey(), this.gLiveness_EventListener);
        this.gwrapper_voice.GataVoice_INIT(this.gActivity, PublicVals.getSDKKey());
        this.gwrapper_facecard.FaceOnCard_INIT(this.gActivity, PublicVals.getSDKKey());
        this.gwrapper_mrzReader.mrzReader_INIT(this.gActivity);
        PublicVals.setLocalLiveSdkClass(this);
    }

    /**
     * Clears the shared results so the null checks in ShowNextFrom treat every step as pending
     * again. Plans and settings are kept.
     */
    private void ResetValues() {
        PublicVals.setGlobalMessage("");
        PublicVals.setCancelByUser(false);

        PublicVals.setFaceOnCard(null, null);
        PublicVals.setMRZCard(null);
        PublicVals.setFaceOnSelfie(null);
        PublicVals.setVideoData(null);
        PublicVals.setVoiceData(null);
        PublicVals.setSimapleFrame(null);
        PublicVals.setSuccessFrameCount(0);
        this.mrzPost = false;
        this.SpeakerPost = false;

        this.gPlnLiveness = false;
        this.gPlnVoice = false;
        this.gPlnCardOCR = false;
        this.gPlnCardMRZ = false;
        this.gPlnCardface = false;
        this.gPlnSelfie = false;
        this.gPlnSpeakerVerification = false;
        this.gSpeakerVerificationFormState = PublicVals.enmSpeakerVerificationFormState.frmPage0;
        this.gIsPlnLiveness = false;
        this.gIsPlnVoice = false;
        this.gIsPlnCardOCR = false;
        this.gIsPlnCardMRZ = false;
        this.gIsPlnCardface = false;
        this.gIsPlnSelfie = false;
        this.gIsPlnSpeakerVerification = false;
        this.gEndOfWizard = false;
        this.gSpeakerData1 = null;
        this.gSpeakerData2 = null;
    }

    /**
     * Resolves the string id through PublicVals from the default id and the resource name, then
     * reads it from the activity's resources.
     */
    private String getStringFromResource(int defaultResId, String anotherResName) {
        return gActivity.getResources().getString(PublicVals.getResourceIdByName(defaultResId, "string", anotherResName));
    }
    //endregion

    //region Run Functions
    private void runCCR_GetPhotoFromCard() {
        this.gwrapper_facecard.FaceOnCard_Start();
    }

    private void runCCR_ReadMRZ() {
        this.gwrapper_mrzReader.mrzReader_Start();
    }

    /**
     * The selfie state reaches frm_getSelfie through its static setter, not through the intent.
     */
    private void runCCR_TakeSelfie(IdentityVerificationSDK_EventListener.enmSelfieState selfieState) {
        frm_getSelfie.setSelfieState(selfieState);
        Intent i = new Intent(this.gActivity, frm_getSelfie.class);
        frm_getSelfie.setSelfieState(selfieState);
        this.gActivity.startActivity(i);
    }

    /**
     * ShowNextFrom does not use the returned value; the outcome of the check arrives through
     * onGetResult.
     */
    private PublicVals.enmliveness_Result runLiveness_Start(boolean enableInst) {
        return this.gwrapper_liveness.check_liveness_face(enableInst);
    }

    private void runVoice_Start(IdentityVerificationSDK_EventListener.Workflow wfType, String voiceMessage, boolean CheckWithASR) {
        this.gwrapper_voice.GataVoice_Start(wfType, voiceMessage, CheckWithASR);
    }
    //endregion

    //region Liveness Back Event

    Liveness_EventListener gLiveness_EventListener = new Liveness_EventListener() {
        @Override
        public void onGetResult(PublicVals.enmliveness_Result result, final PublicVals.enmFaceResult faceResult) {
            LocalLiveSdkClass.this.gLocalLiveSdkClass.onGetResult(result, faceResult);
        }
    };

    /**
     * Maps an engine result to a listener result and a global message. CHECK_FAIL is refined by
     * faceResult; for example, CHECK_FAIL with TimeOut raises TimeOut and stores "Timeout error".
     * Any result or face result not listed returns without an event or a message. The event is
     * raised before the message is stored.
     */
    @Override
    public void onGetResult(PublicVals.enmliveness_Result result, final PublicVals.enmFaceResult faceResult) {
        final IdentityVerificationSDK_EventListener.enmResult resultCode;
        final String message;

        switch(result) {
            case INITError:
                resultCode = IdentityVerificationSDK_EventListener.enmResult.INITError;
                message = PublicVals.getInitResultString();
                break;
            case INTERNETError:
                resultCode = IdentityVerificationSDK_EventListener.enmResult.INTERNETError;
                message = "Internet error";
                break;
            case VPNError:
                resultCode = IdentityVerificationSDK_EventListener.enmResult.VPNError;
                message = "VPN error";
                break;
            // Both send and check errors are reported to the caller as the generic Error.
            case SEND_ERROR: case CHECK_ERROR:
                resultCode = IdentityVerificationSDK_EventListener.enmResult.Error;
                message = "Error sending data";
                break;
            case CHECK_FAIL:
                switch(faceResult) {
                    case FaceNotFind:
                        resultCode = IdentityVerificationSDK_EventListener.enmResult.FaceNotFind;
                        message = "Face not found";
                        break;
                    case GazeError:
                        resultCode = IdentityVerificationSDK_EventListener.enmResult.GazeError;
                        message = "Gaze error";
                        break;
                    case PosError:
                        resultCode = IdentityVerificationSDK_EventListener.enmResult.PosError;
                        message = "Pos error";
                        break;
                    case Fail:
                        resultCode = IdentityVerificationSDK_EventListener.enmResult.Fail;
                        message = "Fake";
                        break;
                    case FaceNotInRect:
                        resultCode = IdentityVerificationSDK_EventListener.enmResult.FaceNotInRect;
                        message = "Face not in rect";
                        break;
                    case MultiFaceError:
                        resultCode = IdentityVerificationSDK_EventListener.enmResult.MultiFacefound;
                        message = "Multi face found";
                        break;
                    case TimeOut:
                        resultCode = IdentityVerificationSDK_EventListener.enmResult.TimeOut;
                        message = "Timeout error";
                        break;
                    case Ignore:
                        resultCode = IdentityVerificationSDK_EventListener.enmResult.Ignore;
                        message = "Ignore";
                        break;
                    default:
                        return;
                }
                break;
            default:
                return;
        }

        this.CallEvent(resultCode);
        PublicVals.setGlobalMessage(message);
    }
    //endregion

    //region SDK Public Ennums and Functions
    //region Plan
    public int addPlan(IdentityVerificationSDK_EventListener.Workflow wfType) {
        if(this.gPlans.indexOf(wfType) < 0)
            this.gPlans.add(wfType);
        return this.gPlans.size();
    }

    /**
     * Removes the single stored entry and returns the new count; an absent workflow leaves the
     * count unchanged.
     */
    public int removePlan(IdentityVerificationSDK_EventListener.Workflow wfType) {
        int index = this.gPlans.indexOf(wfType);
        if(index >= 0)
            this.gPlans.remove(index);
        return this.gPlans.size();
    }

    public IdentityVerificationSDK_EventListener.Workflow[] getPlans() {
        // toArray with a zero-length array allocates a new array, so changing the result does not
        // alter gPlans.
        return this.gPlans.toArray(new IdentityVerificationSDK_EventListener.Workflow[0]);
    }

    public boolean existPlan(IdentityVerificationSDK_EventListener.Workflow wfType) {
        return this.gPlans.indexOf(wfType) >= 0;
    }

    /**
     * With no plans, Start launches no step and EndOfWizard sends nothing, because every plan flag
     * is false.
     */
    public void clearPlans() {
        this.gPlans.clear();
    }
    //endregion

    public void Init(Activity activity, String apikey, IdentityVerificationSDK_EventListener identityVerificationSDK_EventListener) {
        PublicVals.setMainApplicationActivity(activity);

        PublicVals.setSDKKey(apikey);
        // setBaseURL can replace this only after Init, since every Init call overwrites it.
        PublicVals.setBaseURL("https://api.sdk-vendor.example/api/");
        this.gActivity = activity;
        this.gLocalLiveSdkClass = this;
        this.gIdentityVerificationSDK_EventListener = identityVerificationSDK_EventListener;

        this.gSendDataToWebService = new SendDataToWebService(activity, identityVerificationSDK_EventListener);
        // An init failure is reported, but Init keeps going; Start then refuses to run when
        // getInitedModel is false.
        if(!PublicVals.InitFaceSDK())
            this.CallEvent(IdentityVerificationSDK_EventListener.enmResult.INITError);
        //ایجاد نما
        if(PublicVals.getShowSendDialog()) {
            this.gSendDataDialog = new SendDataDialog(this.gActivity);
            PublicVals.setSendDataDialog(this.gSendDataDialog);
        }

        if(PublicVals.getTestMode()) {
            PublicVals.setIsCheckPOS(true);
            PublicVals.setIsCheckGaze(false);
        }
        // Fixed to 1 on each Init, so setEngineMODE has effect only when called afterwards.
        PublicVals.setEngineMODE(1);

        this.INITModels();

        // API level 24 and above uses Camera2.
        PublicVals.setUseCamea2(Build.VERSION.SDK_INT > 23);

        // The timeouts are shared static values; on an older device they are 4 times their base
        // (15000 and 10000 ms), however many times Init runs.
        if(!PublicVals.getUseCamea2()) {
            PublicVals.cMaxTimeOutFirst = 4 * 15000;
            PublicVals.cMaxTimeOutLast = 4 * 10000;
        }

        // Every Init resets this to ssAuto, so setSelfieState must be called after Init.
        this.gSelfieState = IdentityVerificationSDK_EventListener.enmSelfieState.ssAuto;

        // Clears the user id and keys, so setUserID and SetKey2 to SetKey4 must be called after
        // Init.
        PublicVals.setJsoneKeysAndValue("", "", "", "");
    }

    /**
     * The VPN and init checks come before ResetValues, so a refused Start leaves the previous
     * run's images and data readable.
     */
    public void Start() {
        if(PublicVals.CheckVPN()) {
            this.CallEvent(IdentityVerificationSDK_EventListener.enmResult.VPNError);
            PublicVals.setGlobalMessage("VPN Error: Please turn off VPN");
            return;
        }
        if(!PublicVals.getInitedModel()) {
            this.CallEvent(IdentityVerificationSDK_EventListener.enmResult.INITError);
            return;
        }

        this.ResetValues();

        ToolsVoice.GetSentence_Code(PublicVals.getMainApplicationActivity());

        // The flags are a snapshot; changing the plans after Start does not affect the running
        // wizard.
        this.gPlnLiveness = this.existPlan(IdentityVerificationSDK_EventListener.Workflow.Liveness_Detect);
        this.gPlnVoice = this.existPlan(IdentityVerificationSDK_EventListener.Workflow.Voice_Record);
        this.gPlnCardOCR = this.existPlan(IdentityVerificationSDK_EventListener.Workflow.IdCard_OCR);
        this.gPlnCardMRZ = this.existPlan(IdentityVerificationSDK_EventListener.Workflow.MRZ_Detect);
        this.gPlnCardface = this.existPlan(IdentityVerificationSDK_EventListener.Workflow.PhotoId_Match);
        this.gPlnSelfie = this.existPlan(IdentityVerificationSDK_EventListener.Workflow.Selfie_Match);
        this.gPlnSpeakerVerification = this.existPlan(IdentityVerificationSDK_EventListener.Workflow.Speaker_Verify);

        this.ShowNextFrom();
    }

    /**
     * Launches at most one step per call, in this order: card face, MRZ, selfie, liveness, speaker
     * recordings, voice, and finally EndOfWizard. A step runs when it is planned, not yet
     * launched, and has no stored result; a user cancel stops everything.
     */
    public void ShowNextFrom() {
        if(PublicVals.getCancelByUser())
            return;
        //بار اول باید برویم در کارتت
        if((!this.gIsPlnCardface) && this.gPlnCardface && (PublicVals.getFaceOnCard() == null)) {
            this.gIsPlnCardface = true;
            this.runCCR_GetPhotoFromCard();
        } else {

            // With several steps, the MRZ data is sent as soon as it has been read
            if(this.gPlans.size() > 1) {
                if(!this.mrzPost) {
                    if(this.gPlnCardMRZ && (this.gIsPlnCardMRZ && (PublicVals.getMRZCard() != null))) {
                        this.mrzPost = true;
                        this.gSendDataToWebService.MRZ_HTTP_SendData(false);
                    }
                }
            }

            if((!this.gIsPlnCardMRZ) && this.gPlnCardMRZ && (PublicVals.getMRZCard() == null)) {
                this.gIsPlnCardMRZ = true;
                this.runCCR_ReadMRZ();
            } else if((!this.gIsPlnSelfie) && this.gPlnSelfie && (PublicVals.getFaceOnSelfie() == null)) {
                this.gIsPlnSelfie = true;
                this.runCCR_TakeSelfie(this.gSelfieState);
            } else if((!this.gIsPlnLiveness) && this.gPlnLiveness && (PublicVals.getVideoData() == null)) {
                this.gIsPlnLiveness = true;
                this.runLiveness_Start(false);
            } else {
                // Each call in frmPage0 or frmPage1 starts a recording and returns; the third call
                // collects the second recording and continues to the voice step or the end.
                if((!this.gIsPlnSpeakerVerification) && this.gPlnSpeakerVerification) {
                    switch(this.gSpeakerVerificationFormState) {
                        case frmPage0:
                            this.gSpeakerVerificationFormState = PublicVals.enmSpeakerVerificationFormState.frmPage1;
                            String speakerSay = this.getStringFromResource(R.string.frmSpeakerVerification_Step1Header, "frmSpeakerVerification_Step1Header");
                            this.runVoice_Start(IdentityVerificationSDK_EventListener.Workflow.Speaker_Verify, speakerSay, this.getActiveVoiceCheckWithASR());
                            return;
                        case frmPage1:
                            // The stored voice data here is the first speaker recording, captured
                            // before the second prompt overwrites it.
                            this.gSpeakerData1 = PublicVals.getVoiceData();
                            this.gSpeakerVerificationFormState = PublicVals.enmSpeakerVerificationFormState.frmPage2;
                            speakerSay = this.getStringFromResource(R.string.frmSpeakerVerification_Step2Header, "frmSpeakerVerification_Step2Header");
                            this.runVoice_Start(IdentityVerificationSDK_EventListener.Workflow.Speaker_Verify, speakerSay, this.getActiveVoiceCheckWithASR());
                            return;
                        case frmPage2:
                            // Second sample recorded; continue with the remaining steps
                            this.gIsPlnSpeakerVerification = true;
                            this.gSpeakerData2 = PublicVals.getVoiceData();
                            break;
                        default:
                            break;
                    }
                }

                // Runs only while no voice data is stored, or only the speaker step's second take is.
                if((!this.gIsPlnVoice) && this.gPlnVoice && ((PublicVals.getVoiceData() == null) || this.gIsPlnSpeakerVerification)) {
                    this.gIsPlnVoice = true;
                    String voiceSay = this.getStringFromResource(R.string.frmVoiceHeader, "frmVoiceHeader");
                    this.runVoice_Start(IdentityVerificationSDK_EventListener.Workflow.Voice_Record, voiceSay, this.getActiveVoiceCheckWithASR());
                } else {
                    // Reached when nothing is pending, and on every later call; EndOfWizard's own
                    // guard keeps this to one send.
                    this.EndOfWizard();
                }
            }
        }
    }

    /**
     * Builds a text echo of its arguments without any network call; a null activity only drops the
     * caption line.
     */
    public String TestAPI(Activity activity, String apikey, String baseURL) {
        String res = "";

        if(activity != null)
            res += "Activity Caption:" + activity.getTitle() + "\n";
        res += "Key: " + apikey + "\n BaseURL:" + baseURL;
        return res;
    }

    /**
     * Used the next time ShowNextFrom launches the selfie step.
     */
    public void setSelfieState(IdentityVerificationSDK_EventListener.enmSelfieState selfieState) {
        this.gSelfieState = selfieState;
    }

    public IdentityVerificationSDK_EventListener.enmSelfieState getSelfieState() {
        return this.gSelfieState;
    }

    /**
     * Any other value does nothing; a null param throws, as a Java string switch does.
     */
    public void setParamEx(String param) {
        switch (param) {
            case "ReactMode":
                PublicVals.setReactMode(true);
                // ReactMode also enables engine mode 3
            case "ActiveEngineMode3":
                PublicVals.setActiveEngineMode3(true);
        }
    }

    public void setEngineMODE(int mode) {
        PublicVals.setEngineMODE(mode);
    }

    public void setDefaultHasImage(boolean value) {
        PublicVals.setDefaultHasImage(value);
    }

    public boolean getDefaultHasImage() {
        return PublicVals.getDefaultHasImage();
    }

    public void setActiveSound(boolean value) {
        PublicVals.setIsActiveSound(value);
    }

    public boolean getActiveSound() {
        return PublicVals.getIsActiveSound();
    }

    public void setReactMode(boolean value) {
        PublicVals.setReactMode(value);
    }

    public boolean getReactMode() {
        return PublicVals.getReactMode();
    }

    /**
     * Read each time a voice recording is launched, so a change applies to the next recording.
     */
    public void setActiveVoiceCheckWithASR(boolean value) {
        this.ActiveVoiceCheckWithASR = value;
    }

    public boolean getActiveVoiceCheckWithASR() {
        return this.ActiveVoiceCheckWithASR;
    }
    //endregion

    //region SDK Public Variables
    public void setActiveGetSent(boolean value) {
        PublicVals.setActiveGetSent(value);
    }

    public boolean getActiveGetSent() {
        return PublicVals.getActiveGetSent();
    }

    public void setBaseURL(String value) {
        PublicVals.setBaseURL(value);
    }

    public String getBaseURL() {
        return PublicVals.getBaseURL();
    }

    public void setApplicationID(int value) {
        PublicVals.setApplicationID(value);
    }

    public int getApplicationID() {
        return PublicVals.getApplicationID();
    }

    public void setUserID(String value) {
        // Writes into the shared key holder that Init replaces, so values set before Init are
        // lost.
        PublicVals.getJsoneKeysAndValue().setUserID(value);
    }

    public String getUserID() {
        return PublicVals.getJsoneKeysAndValue().getUserID();
    }

    public void SetKey2(String value) {
        PublicVals.getJsoneKeysAndValue().setKey2(value);
    }

    public String getKey2() {
        return PublicVals.getJsoneKeysAndValue().getKey2();
    }

    public void SetKey3(String value) {
        PublicVals.getJsoneKeysAndValue().setKey3(value);
    }

    public String getKey3() {
        return PublicVals.getJsoneKeysAndValue().getKey3();
    }

    public void SetKey4(String value) {
        PublicVals.getJsoneKeysAndValue().setKey4(value);
    }

    public String getKey4() {
        return PublicVals.getJsoneKeysAndValue().getKey4();
    }

    public String getInternalID() {
        return PublicVals.getInternalID();
    }

    public int getInitErrorCode() {
        return PublicVals.getInitedResult();
    }

    public String getInitErrorString() {
        return PublicVals.getInitResultString();
    }

    public boolean getCheckVPN() {
        return PublicVals.cCheckVPN;
    }

    /**
     * Writes the shared static field directly, so the setting applies to every instance.
     */
    public void setCheckVPN(boolean value) {
        PublicVals.cCheckVPN = value;
    }

    public boolean getShowLogos() {
        return PublicVals.getShowLogos();
    }

    //region images
    public Bitmap getImage_Liveness_SimapleFrame() {
        return PublicVals.getSimapleFrame();
    }

    public Bitmap getImage_Selfie_Face() {
        return PublicVals.getFaceOnSelfie();
    }

    public Bitmap getImage_Card_Face() {
        return PublicVals.getFaceOnCard();
    }

    public Bitmap getImage_Card_Card() {
        return PublicVals.getCardPic();
    }

    public Bitmap getImage_MRZ_Card() {
        return PublicVals.getMRZCard();
    }

    public byte[] getImage_Speaker_Voice() {
        // After a speaker step this is the most recent recording, which is the second sample.
        return PublicVals.getVoiceData();
    }
    //endregion images
    //endregion

    //region HTTP

    public String getGlobalMessage() {
        return PublicVals.getGlobalMessage();
    }

    public void HTTP_Header_clearParams() {
        PublicVals.HTTP_Header_clearParams();
    }

    public void HTTP_Header_addParam(String name, String value) {
        PublicVals.HTTP_Header_addParam(name, value);
    }

    /**
     * Sets names and values as parallel arrays; the result comes from PublicVals.
     */
    public boolean HTTP_Header_addParams(String[] names, String[] values) {
        return PublicVals.setOtherWebServiceParams(names, values);
    }

    public int HTTP_Header_getCount() {
        return PublicVals.HTTP_Header_getCount();
    }

    public String[] HTTP_Header_getNames() {
        return PublicVals.HTTP_Header_getNames();
    }

    public String[] HTTP_Header_getValues() {
        return PublicVals.HTTP_Header_getValues();
    }

    public String getResponseAdditionalHeaders() {
        return PublicVals.getResponseAdditionalHeaders();
    }

    public Header[] getResponseHeaders() {
        return PublicVals.getResponseHeaders();
    }

    //برای ساخت فای ای که نیاز داریم
    public void setExternalFaceImage(byte[] data) {
        // BitmapFactory returns null for bytes it cannot decode, which stores a null image; a null
        // array throws when its length is read.
        PublicVals.setExternalFaceImage(BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    public Bitmap getExternalFaceImage() {
        return PublicVals.getExternalFaceImage();
    }
    //endregion

    //region WHEN RESULTS RECEIVED
    public void CallEventGlobal(IdentityVerificationSDK_EventListener.enmResult result) {
        CallEvent(result);
    }
    //endregion
}
