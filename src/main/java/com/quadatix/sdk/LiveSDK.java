/*
 * Drives an identity-capture wizard: it opens card, selfie, liveness and voice screens in a fixed
 * order, uploads what they captured and reports one enmResult to the host's listener. Init must
 * run first; it stores the activity, keys, colours and loading dialog in the shared static
 * PublicVals and wires the three detectors. Start clears earlier captures and opens the first
 * screen, and each ShowNextFrom call either opens the next screen or calls uploadData once the
 * last screen is done. uploadData posts a multipart request and maps the JSON reply to an
 * enmResult. Every result reaches the listener on the main thread through notifyResult, while a
 * readable message waits in PublicVals for getGlobalMessage.
 */
package com.quadatix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.quadatix.detect_cardface.CardFaceDetector;
import com.quadatix.detect_cardface.frmCameraCardScanner;
import com.quadatix.detect_liveface.LivenessConfig;
import com.quadatix.detect_liveface.LivenessResultListener;
import com.quadatix.detect_liveface.LiveDetector;
import com.quadatix.detect_liveface.Videorec;
import com.quadatix.detect_liveface.camface;
import com.quadatix.detect_selfie.frm_getSelfie;
import com.quadatix.detect_voice.VoiceDetector;
import com.quadatix.detect_voice.VoiceRecording;
import com.quadatix.detect_voice.VoiceService$1;
import com.quadatix.othertools.ByteEncoder;
import com.quadatix.othertools.DataEncryptor;
import com.quadatix.othertools.FaceVerifyResponse;
import com.quadatix.othertools.HttpHelper;
import com.quadatix.othertools.LivenessResponse;
import com.quadatix.othertools.LoadingDialog;
import com.quadatix.othertools.LoadingDialog$1;
import com.quadatix.othertools.LoadingDialog$2;
import com.quadatix.othertools.LoadingDialog$3;
import com.quadatix.othertools.LoadingDialog$4;
import com.quadatix.othertools.LoadingDialog$5;
import com.quadatix.othertools.LoadingDialog$6;
import com.quadatix.othertools.PublicVals;
import com.quadatix.othertools.PublicVals.enmFaceResult;
import com.quadatix.othertools.PublicVals.enmFormName;
import com.quadatix.othertools.PublicVals.enmliveness_Result;
import com.quadatix.sdk.LiveSDK_EventListener.enmResult;
import com.quadatix.spoofsdk.FaceSDKNative;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveSDK implements LivenessResultListener {
    /**
     * Set by Init to its LicenseCode argument.
     */
    private String licenseKey = "";
    /**
     * Set by Init. Show_Form starts the selfie screen from it, and Init copies it into all three
     * detectors.
     */
    private Activity activity = null;
    /**
     * The form most recently passed to Show_Form. ShowNextFrom compares it with wizardForm to
     * decide whether to open another screen or to upload.
     */
    private enmFormName currentForm;
    /**
     * Set only by Start. It picks the screen order in ShowNextFrom and the payload in uploadData.
     * It stays null until Start runs, so a switch on it before then throws NullPointerException.
     */
    private LiveSDK_EventListener.enmWizardForms wizardForm;
    /**
     * Created with the SDK. Init fills its activity and result listener and flips its initialized
     * flag, which Show_Form checks before opening the liveness camera.
     */
    private LiveDetector livenessDetector = new LiveDetector();
    private VoiceDetector voiceDetector = new VoiceDetector();
    private CardFaceDetector cardDetector = new CardFaceDetector();
    /**
     * Created in Init and registered through PublicVals.setListener. Every later
     * PublicVals.getListener() lookup in this class returns this instance.
     */
    private LoadingDialog loadingDialog;


    //Internal events
    LiveSDK_EventListener listener;
    /**
     * Set to this in Init. Until then it is null, so a detector result sent through resultCallback
     * before Init would throw NullPointerException.
     */
    private LiveSDK rootSdk;

    /**
     * Handed to livenessDetector.resultListener in Init, so the detector's outcomes reach
     * onGetResult below.
     */
    LivenessResultListener resultCallback = new LivenessResultListener() {
        @Override
        public void onGetResult(enmliveness_Result res, enmFaceResult fce) {
            rootSdk.onGetResult(res, fce);
        }
    };

    /* Private Methods **************************************************************/
    private void notifyResult(final LiveSDK_EventListener.enmResult result) {
        // With no listener the result is dropped, although callers may already have stored a
        // pending message.
        if (this.listener != null) {
            // Detector and HTTP callbacks can run on any thread, so delivery is posted to the main
            // looper and the listener always runs on the UI thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    LoadingDialog ld = PublicVals.getListener();
                    // If uploadData flagged pendingDismiss, or the dialog is visible, the flag is
                    // cleared and LoadingDialog$5 is posted. It is posted from inside a
                    // main-thread runnable, so it runs only after listener.onResult has returned.
                    if (ld != null && ld.enabled) {
                        if (ld.pendingDismiss || ld.isShowing()) {
                            ld.pendingDismiss = false;
                            new Handler(Looper.getMainLooper()).post(new LoadingDialog$5(ld));
                        }
                    }
                    LiveSDK.this.listener.onResult(result);
                }
            };
            mainHandler.post(myRunnable);
        }
    }

    /**
     * Builds and sends one request from the data captured for the current wizard. Every wizard
     * except frmSelfieCard goes to HttpHelper.getBaseUrl() with video, an optional image and
     * encrypted metadata. frmSelfieCard sends two images to HttpHelper.getSecondUrl(). When the
     * needed captures are missing, params stays null, nothing is sent and the listener hears
     * nothing.
     */
    private void uploadData() {
        RequestParams params = null;
        if (wizardForm != LiveSDK_EventListener.enmWizardForms.frmSelfieCard) {
            // With no recorded frames this whole branch is skipped, so the request is never built.
            if (PublicVals.getFrameData() != null) {

                LoadingDialog dialog = PublicVals.getListener();
                // dialog.enabled is read without a null check, so this relies on Init having
                // registered the LoadingDialog. Setting pendingDismiss here later lets
                // notifyResult post LoadingDialog$5 even if the dialog is no longer showing.
                if (dialog.enabled) {
                    dialog.pendingDismiss = true;
                    new Handler(Looper.getMainLooper()).post(new LoadingDialog$6(dialog));
                }
                // The dialog is looked up again before each stage, and each stage posts its own
                // LoadingDialog runnable to the main looper in order: $6, $1, $2, then $3 just
                // before sending and $4 in onFinish.
                dialog = PublicVals.getListener();
                if (dialog.enabled)
                    new Handler(Looper.getMainLooper()).post(new LoadingDialog$1(dialog));

                byte[] videodata = null;
                byte[] imageData = null;
                // hasImage starts true and is cleared only when no usable bitmap exists. hasVideo
                // becomes true only for the five video wizards listed below.
                boolean hasVideo = false;
                boolean hasImage = true;
                // frmCard and frmVoice are not in this list, so for them hasVideo stays false and
                // the hasVideo block below builds no request.
                if (wizardForm == LiveSDK_EventListener.enmWizardForms.frmCardLiveness ||
                        wizardForm == LiveSDK_EventListener.enmWizardForms.frmCardLivenessVoice ||
                        wizardForm == LiveSDK_EventListener.enmWizardForms.frmLivenessVoice ||
                        wizardForm == LiveSDK_EventListener.enmWizardForms.frmSelfieLiveness ||
                        wizardForm == LiveSDK_EventListener.enmWizardForms.frmLiveness) {
                    // The frames are encoded with ByteEncoder before PublicVals.release() is
                    // called, so the encoded copy is what gets sent.
                    videodata = ByteEncoder.encode(PublicVals.getFrameData());
                    PublicVals.release();
                    hasVideo = true;
                }
                // A right bitmap is used for any wizard. Without one, the plain bitmap qualifies
                // only for the four wizards named here. For example, frmLivenessVoice with only a
                // plain bitmap ends up with hasImage false.
                if (PublicVals.getRightBitmap() != null ||
                        (PublicVals.getBitmap() != null &&
                                (wizardForm == LiveSDK_EventListener.enmWizardForms.frmCardLivenessVoice ||
                                        wizardForm == LiveSDK_EventListener.enmWizardForms.frmCardLiveness ||
                                        wizardForm == LiveSDK_EventListener.enmWizardForms.frmSelfieLiveness ||
                                        wizardForm == LiveSDK_EventListener.enmWizardForms.frmCard))
                ) {
                    if (PublicVals.getRightBitmap() != null) {
                        // The right bitmap takes precedence and is encoded at quality 100. The
                        // fallback bitmap is encoded at 60.
                        byte[] bytearray = bitmapToPngBytes(PublicVals.getRightBitmap(), 100);
                        imageData = ByteEncoder.encode(bytearray);
                    } else {
                        byte[] bytearray = bitmapToPngBytes(PublicVals.getBitmap(), 60);
                        imageData = ByteEncoder.encode(bytearray);
                    }
                    PublicVals.release();
                } else {
                    hasImage = false;
                }
                if (PublicVals.getVoiceData() != null) {
                    if (wizardForm == LiveSDK_EventListener.enmWizardForms.frmCardLivenessVoice ||
                            wizardForm == LiveSDK_EventListener.enmWizardForms.frmLivenessVoice ||
                            wizardForm == LiveSDK_EventListener.enmWizardForms.frmVoice) {
                        ByteEncoder.encode(PublicVals.getVoiceData());
                        PublicVals.release();
                    }
                }


                // LoadingDialog$2 is posted once encoding is done, before the request is
                // assembled.
                dialog = PublicVals.getListener();
                if (dialog.enabled)
                    new Handler(Looper.getMainLooper()).post(new LoadingDialog$2(dialog));
                // A request exists only with video. The image part is optional and its absence is
                // reported through the hasImage flag in the encrypted JSON.
                if (hasVideo) {
                    params = new RequestParams();

                    if (hasImage)
                        params.put("image", new ByteArrayInputStream(imageData), "xxx.png");
                    params.put("video", new ByteArrayInputStream(videodata), "xxx.mp4");
                    DataEncryptor.encrypt(buildSendDataJson(hasVideo, hasImage)).getBytes();
                    PublicVals.release();
                    // The "data" part is the encrypted JSON from buildSendDataJson, built with the
                    // same hasVideo and hasImage flags that decided which file parts were added.
                    params.put("data", DataEncryptor.encrypt(buildSendDataJson(hasVideo, hasImage)));
                }
            }
            // params is still null when the frame data or video is missing. In that case no
            // request is made and no result or send state is reported.
            if (params != null) {
                final RequestParams _params = params;
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // The request is started from a runnable on the main looper, and any exception
                // thrown while starting it is turned into SendError by the catch below.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String baseUrl = HttpHelper.getBaseUrl();
                            LoadingDialog dialog = PublicVals.getListener();
                            if (dialog.enabled)
                                new Handler(Looper.getMainLooper()).post(new LoadingDialog$3(dialog));
                            // Headers are added to the shared client before each main upload:
                            // "site" carries the app package name, and the pairs come from
                            // setOtherWebServiceParams.
                            HttpHelper.getClient().addHeader("site", PublicVals.getAppPackageName());
                            // Keys and values are read by the same index up to getChoiceCount(),
                            // so both arrays given to setOtherWebServiceParams must be at least
                            // that long.
                            if (PublicVals.getChoiceCount() > 0) {
                                for (int i = 0; i < PublicVals.getChoiceCount(); i++)
                                    HttpHelper.getClient().addHeader(PublicVals.getChoiceKeys()[i], PublicVals.getChoiceValues()[i]);
                            }

                            // Posts to the base URL with an empty path. The overridden callbacks
                            // below report send states and the final result through the listener.
                            HttpHelper.postRequest(baseUrl, "", _params, new JsonHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    PublicVals.isDebugMode();
                                    if (LiveSDK.this.listener != null)
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                LiveSDK.this.listener.onSendDataState(LiveSDK_EventListener.enmSendDataState.onStart);
                                            }
                                        });
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    // throwable.getMessage() is called without a null check, so
                                    // this path expects the client always to pass a throwable.
                                    String err = "Error Sending Data!!!\nstatusCode:" + String.valueOf(statusCode) + "\n" +
                                            responseString + "\n" + throwable.getMessage();
                                    // This overload posts the onFailure send state and reports
                                    // SendError. The message waits in PublicVals for
                                    // getGlobalMessage.
                                    PublicVals.setPendingText(err);
                                    if (LiveSDK.this.listener != null)
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                LiveSDK.this.listener.onSendDataState(LiveSDK_EventListener.enmSendDataState.onFailure);
                                            }
                                        });
                                    // The onFailure state is posted before notifyResult posts its
                                    // runnable, so the listener sees onSendDataState(onFailure)
                                    // before onResult(SendError).
                                    notifyResult(enmResult.SendError);
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                                    try {
                                        boolean isJsonVer2 = true;
                                        LivenessResponse lResponse = null;

                                        // A missing data key throws JSONException, which reports
                                        // Error. The onSuccess send state below is still posted.
                                        String x = response.getString("data");
                                        // The reply format is chosen from the "data" string. If it
                                        // does not contain "liveness" and is not "null" in any
                                        // case, that string is parsed on its own. Otherwise the
                                        // whole response object is parsed. For example, data
                                        // "NULL" goes to LivenessResponse(response).
                                        isJsonVer2 = x.lastIndexOf("liveness") < 0 && x.toLowerCase().compareTo("null") != 0;
                                        if (isJsonVer2)
                                            lResponse = new LivenessResponse(response.getString("data"));
                                        else
                                            lResponse = new LivenessResponse(response);

                                        // r1, r2 and r3 hold the outcomes of the liveness, verify
                                        // and aux sections. result simply follows whichever
                                        // section was read last until the combination step below
                                        // picks the final value.
                                        enmResult result = enmResult.NotSet, r1 = enmResult.NotSet, r2 = enmResult.NotSet, r3 = enmResult.NotSet;
                                        if (lResponse.hasLiveness) {
                                            if (lResponse.success) {
                                                // A successful liveness check still yields Spoof
                                                // when the spoof info says so. Otherwise it yields
                                                // Success, and a failed check yields Fail.
                                                if (lResponse.spoofInfo.spoofed) {
                                                    result = enmResult.Spoof;
                                                    PublicVals.setPendingText("!!! Spoof !!!");
                                                } else {
                                                    result = enmResult.Success;
                                                    PublicVals.setPendingText("*** Real ***");
                                                }
                                            } else {
                                                result = enmResult.Fail;
                                                PublicVals.setPendingText("Error (" + String.valueOf(lResponse.statusCode) + "): " + lResponse.message);
                                            }
                                            r1 = result;
                                        }
                                        if (lResponse.hasVerify) {
                                            if (lResponse.success) {
                                                // r2 starts as Fail, so a verify code outside 0 to
                                                // 3, -1 and -2 stays Fail with an empty pending
                                                // message.
                                                r2 = enmResult.Fail;
                                                switch (lResponse.verifyDetail.code) {
                                                    case 0:
                                                        PublicVals.setPendingText("2 faces belong to the same person.");
                                                        r2 = enmResult.FaceVerification_VerifySuccess;
                                                        break;
                                                    case 1:
                                                        PublicVals.setPendingText("2 faces belong to the same person probabely.");
                                                        r2 = enmResult.FaceVerification_BelongSamePerson;
                                                        break;
                                                    case 2:
                                                        PublicVals.setPendingText("2 faces belong to the different people probabely.");
                                                        r2 = enmResult.FaceVerification_BelongDifferentPerson;
                                                        break;
                                                    case 3:
                                                        PublicVals.setPendingText("2 faces belong to the different people.");
                                                        r2 = enmResult.FaceVerification_NotVERIFY;
                                                        break;
                                                    case -1:
                                                        PublicVals.setPendingText("The face was not found in the first photo.");
                                                        r2 = enmResult.FaceVerification_FaceNotFound1;
                                                        break;
                                                    case -2:
                                                        PublicVals.setPendingText("The face was not found in the second photo.");
                                                        r2 = enmResult.FaceVerification_FaceNotFound2;
                                                        break;
                                                    default:
                                                        PublicVals.setPendingText("");
                                                        break;
                                                }
                                            } else {
                                                PublicVals.setPendingText("Error (" + String.valueOf(lResponse.statusCode) + "): " + lResponse.message);
                                                r2 = enmResult.Fail;
                                            }
                                            result = r2;
                                        }
                                        // Whenever aux is present it writes the pending text last.
                                        // A full success therefore leaves the text "" rather than
                                        // a verify message.
                                        if (lResponse.hasAux) {
                                            if (lResponse.success) {
                                                PublicVals.setPendingText("");
                                                r3 = enmResult.Success;
                                            } else {
                                                PublicVals.setPendingText("Error (" + String.valueOf(lResponse.statusCode) + "): " + lResponse.message);
                                                r3 = enmResult.Fail;
                                            }
                                            result = r3;
                                        }
                                        // With all three sections present, a liveness result other
                                        // than Success is reported as is. After liveness Success,
                                        // a verify result other than VerifySuccess is reported.
                                        // Only after both does the aux result decide. Example: r1
                                        // Success, verify code 2 gives BelongDifferentPerson.
                                        if (lResponse.hasLiveness && lResponse.hasVerify && lResponse.hasAux) {
                                            if (r1 == enmResult.Success) {
                                                result = r2;
                                                if (result == enmResult.FaceVerification_VerifySuccess) {
                                                    result = r3;
                                                    if (result == enmResult.Success) {
                                                        result = enmResult.Success;
                                                    }
                                                }
                                            } else {
                                                result = r1;
                                            }
                                        } else if (lResponse.hasLiveness && lResponse.hasVerify) {
                                            if (r1 == enmResult.Success) {
                                                result = r2;
                                                if (result == enmResult.FaceVerification_VerifySuccess) {
                                                    result = enmResult.Success;
                                                }
                                            } else {
                                                result = r1;
                                            }
                                        } else if (lResponse.hasLiveness && lResponse.hasAux) {
                                            if (r1 == enmResult.Success) {
                                                result = r3;
                                                if (result == enmResult.Success) {
                                                    result = enmResult.Success;
                                                }
                                            } else {
                                                result = r1;
                                            }
                                        } else if (lResponse.hasVerify && lResponse.hasAux) {
                                            result = r2;
                                            if (result == enmResult.FaceVerification_VerifySuccess) {
                                                result = r3;
                                                if (result == enmResult.Success) {
                                                    result = enmResult.Success;
                                                }
                                            }
                                        } else if (lResponse.hasLiveness) {
                                            result = r1;
                                            if (result == enmResult.Success) {
                                                result = enmResult.Success;
                                            }
                                        } else if (lResponse.hasVerify) {
                                            result = r2;
                                            if (result == enmResult.FaceVerification_VerifySuccess) {
                                                result = enmResult.Success;
                                            }
                                        } else if (lResponse.hasAux) {
                                            result = r3;
                                            if (result == enmResult.Success) {
                                                result = enmResult.Success;
                                            }
                                        } else {
                                            // With no section at all, the status code decides: 200
                                            // gives Success, or Error if knownError is set; 201
                                            // gives Fail; any other code gives Error with the
                                            // server message.
                                            if (lResponse.statusCode == 200) {
                                                if (lResponse.knownError) {
                                                    result = enmResult.Error;
                                                    PublicVals.setPendingText("known error!!!");

                                                } else {
                                                    result = enmResult.Success;
                                                    PublicVals.setPendingText("OK");
                                                }
                                            } else if (lResponse.statusCode == 201) {
                                                result = enmResult.Fail;
                                                PublicVals.setPendingText("Error(201): Not authenticated user");
                                            } else {
                                                result = enmResult.Error;
                                                PublicVals.setPendingText("Error(" + String.valueOf(lResponse.statusCode) + "): " + lResponse.message);
                                            }
                                        }
                                        notifyResult(result);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        notifyResult(enmResult.Error);
                                    }
                                    // The onSuccess state is posted after notifyResult, so the
                                    // listener gets onResult first and onSendDataState(onSuccess)
                                    // second.
                                    if (LiveSDK.this.listener != null)
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                LiveSDK.this.listener.onSendDataState(LiveSDK_EventListener.enmSendDataState.onSuccess);
                                            }

                                        });
                                }

                                // Here the send state is posted first. A null error body is always
                                // reported as TimeOut, whatever caused the failure.
                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    if (LiveSDK.this.listener != null)
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                LiveSDK.this.listener.onSendDataState(LiveSDK_EventListener.enmSendDataState.onFailure);
                                            }

                                        });
                                    if (errorResponse == null) {
                                        PublicVals.setPendingText("Time out...");
                                        notifyResult(enmResult.TimeOut);
                                    } else {
                                        String err = "";
                                        try {
                                            // err is assigned only if both keys are read, because
                                            // the whole concatenation is evaluated first. If
                                            // either key is missing, the pending message is "".
                                            err = "JstatusCode:" + errorResponse.getString("statusCode") + "\nstatusMessage:" + errorResponse.getString("statusMessage");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        PublicVals.setPendingText(err);
                                        notifyResult(enmResult.SendError);
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    // The dialog's finishing runnable is posted before the
                                    // onFinish state, in the main branch only.
                                    LoadingDialog dialog = PublicVals.getListener();
                                    if (dialog.enabled)
                                        new Handler(Looper.getMainLooper()).post(new LoadingDialog$4(dialog));
                                    PublicVals.isDebugMode();
                                    if (LiveSDK.this.listener != null)
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                LiveSDK.this.listener.onSendDataState(LiveSDK_EventListener.enmSendDataState.onFinish);
                                            }

                                        });
                                }


                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // ex.getMessage() may be null, and that null becomes the pending
                            // message.
                            PublicVals.setPendingText(ex.getMessage());
                            notifyResult(enmResult.SendError);
                        }
                    }
                });

            }
        } else if (wizardForm == LiveSDK_EventListener.enmWizardForms.frmSelfieCard) {
            // Both images are required: the right bitmap is sent as "image1" at quality 100, and
            // the plain bitmap as "image2" at 60. If either is missing, nothing is sent.
            if (PublicVals.getRightBitmap() != null && PublicVals.getBitmap() != null) {
                byte[] bytearray = bitmapToPngBytes(PublicVals.getRightBitmap(), 100);
                byte[] imageData1 = ByteEncoder.encode(bytearray);
                bytearray = bitmapToPngBytes(PublicVals.getBitmap(), 60); //Image Second
                byte[] imageData2 = ByteEncoder.encode(bytearray);
                params = new RequestParams();
                params.put("image1", new ByteArrayInputStream(imageData1), "card.png");
                params.put("image2", new ByteArrayInputStream(imageData2), "selfie.png");
                // This request's data part carries only the password, not the user config that
                // buildSendDataJson adds.
                params.put("data", DataEncryptor.encrypt(buildPasswordJson()));
            }
            if (params != null) {
                final RequestParams _params = params;
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Unlike the main branch, this request adds no "site" or choice
                            // headers and posts no LoadingDialog runnables.
                            String SecondBaseUrl = HttpHelper.getSecondUrl();

                            HttpHelper.postRequest(SecondBaseUrl, "", _params, new JsonHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    PublicVals.isDebugMode();
                                    if (LiveSDK.this.listener != null)
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                LiveSDK.this.listener.onSendDataState(LiveSDK_EventListener.enmSendDataState.onStart);
                                            }
                                        });
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    String err = "Error Sending Data!!!\nstatusCode:" + String.valueOf(statusCode) + "\n" +
                                            responseString + "\n" + throwable.getMessage();
                                    PublicVals.setPendingText(err);
                                    // In this branch the result is posted before the send state,
                                    // so the listener gets onResult(SendError) and then
                                    // onSendDataState(onFailure).
                                    notifyResult(enmResult.SendError);
                                    if (LiveSDK.this.listener != null)
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                LiveSDK.this.listener.onSendDataState(LiveSDK_EventListener.enmSendDataState.onFailure);
                                            }
                                        });
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    try {
                                        String x = response.getString("data");
                                        // Only the "liveness" marker is checked here. A "data"
                                        // value of "null" is still parsed as a standalone string.
                                        boolean isJson = x.lastIndexOf("liveness") < 0;
                                        FaceVerifyResponse fResponse = null;
                                        if (isJson) {
                                            fResponse = new FaceVerifyResponse(response.getString("data"));
                                        } else {
                                            fResponse = new FaceVerifyResponse(response);
                                        }
                                        enmResult result = enmResult.NotSet;
                                        // Code 0 maps straight to Success here rather than
                                        // FaceVerification_VerifySuccess. An unknown code gives
                                        // Error with the text "Fail!!!".
                                        if (fResponse.success) {
                                            result = enmResult.Fail;
                                            switch (fResponse.code) {
                                                case 0:
                                                    PublicVals.setPendingText("2 faces belong to the same person.");
                                                    result = enmResult.Success;
                                                    break;
                                                case 1:
                                                    PublicVals.setPendingText("2 faces belong to the same person probabely.");
                                                    result = enmResult.FaceVerification_BelongSamePerson;
                                                    break;
                                                case 2:
                                                    PublicVals.setPendingText("2 faces belong to the different people probabely.");
                                                    result = enmResult.FaceVerification_BelongDifferentPerson;
                                                    break;
                                                case 3:
                                                    PublicVals.setPendingText("2 faces belong to the different people.");
                                                    result = enmResult.FaceVerification_NotVERIFY;
                                                    break;
                                                case -1:
                                                    PublicVals.setPendingText("The face was not found in the first photo.");
                                                    result = enmResult.FaceVerification_FaceNotFound1;
                                                    break;
                                                case -2:
                                                    PublicVals.setPendingText("The face was not found in the second photo.");
                                                    result = enmResult.FaceVerification_FaceNotFound2;
                                                    break;
                                                default:
                                                    result = enmResult.Error;
                                                    PublicVals.setPendingText("Fail!!!");
                                                    break;
                                            }
                                        }
                                        else
                                        {
                                            PublicVals.setPendingText("Error (" + String.valueOf(fResponse.statusCode) + "): " + fResponse.message);
                                            result = enmResult.Fail;
                                        }
                                        notifyResult(result);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        notifyResult(enmResult.Error);
                                    }
                                    if (LiveSDK.this.listener != null)
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                LiveSDK.this.listener.onSendDataState(LiveSDK_EventListener.enmSendDataState.onSuccess);
                                            }
                                        });
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    // A null body posts the onFailure state and then TimeOut. A
                                    // non-null body reports SendError first and then posts the
                                    // onFailure state.
                                    if (errorResponse == null) {
                                        if (LiveSDK.this.listener != null)
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LiveSDK.this.listener.onSendDataState(LiveSDK_EventListener.enmSendDataState.onFailure);
                                                }
                                            });
                                        PublicVals.setPendingText("Time out...");
                                        notifyResult(enmResult.TimeOut);
                                    } else {
                                        String err = "";
                                        try {
                                            err = "JstatusCode:" + errorResponse.getString("statusCode") + "\nstatusMessage:" + errorResponse.getString("statusMessage");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        PublicVals.setPendingText(err);
                                        notifyResult(enmResult.SendError);
                                        if (LiveSDK.this.listener != null)
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LiveSDK.this.listener.onSendDataState(LiveSDK_EventListener.enmSendDataState.onFailure);
                                                }
                                            });
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    PublicVals.isDebugMode();
                                    if (LiveSDK.this.listener != null)
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                LiveSDK.this.listener.onSendDataState(LiveSDK_EventListener.enmSendDataState.onFinish);
                                            }
                                        });
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            PublicVals.setPendingText(ex.getMessage());
                            notifyResult(enmResult.SendError);
                        }
                    }
                });


            }
        }
    }


    // Data part of the card and selfie verification request
    private static String buildPasswordJson() {
        // Produces {"password": second key}. If put throws, whatever was built is returned,
        // possibly "{}".
        JSONObject json = new JSONObject();
        try {
            json.put("password", PublicVals.getSecondKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    /**
     * Adds a leading "#" only when it is missing, so "FF0000" and "#FF0000" both give "#FF0000".
     * An empty string throws StringIndexOutOfBoundsException from substring, and null throws
     * NullPointerException.
     */
    private static String withHashPrefix(String str) {
        return (str.substring(0, 1).compareTo("#") != 0) ? "#" + str : str;
    }

    /**
     * PNG is lossless, so Bitmap.compress ignores the quality argument for this format. The 100
     * and 60 passed by callers produce the same encoding. A null bitmap throws
     * NullPointerException.
     */
    private static byte[] bitmapToPngBytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream bytearray = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, bytearray);
        return bytearray.toByteArray();
    }

    /**
     * Reads the userID and keys that Start stored through PublicVals.setConfig and the password
     * that Init generated, so both must have run. hasSound and hasSound2 are always false. The
     * "advanced" value joins the SDK level, model, description, Wi-Fi MAC and version with
     * "[#,#]".
     */
    private static String buildSendDataJson(boolean hasVideo, boolean hasImage) {
        JSONObject json = new JSONObject();
        try {
            json.put("userID", PublicVals.getConfig().userID);
            json.put("key1", PublicVals.getConfig().key1);
            json.put("key2", PublicVals.getConfig().key2);
            json.put("key3", PublicVals.getConfig().key3);
            json.put("hasVideo", hasVideo);
            json.put("hasImage", hasImage);
            json.put("hasSound", false);
            json.put("hasSound2", false);
            json.put("password", PublicVals.getSecondKey());
            json.put("sentence1", PublicVals.getPrimaryMessage());
            json.put("sentence2", PublicVals.getSecondaryMessage());
            json.put("spoofSolution", PublicVals.getProductType());
            json.put("advanced",
                    Build.VERSION.SDK_INT + "[#,#]"
                            + PublicVals.getDeviceModel() + "[#,#]"
                            + PublicVals.getDeviceDescription() + "[#,#]"
                            + PublicVals.getWifiMacAddress() + "[#,#]"
                            + PublicVals.getVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /* Contructor Methods **************************************************************/
    public LiveSDK() {
    }

    /* Public Methods **************************************************************/
    public void setOtherWebServiceParams(String[] keys, String[] values) {
        // These pairs are stored globally and sent as extra HTTP headers on every later main
        // upload.
        PublicVals.setChoices(keys, values);
    }

    /**
     * Builds a text string and touches nothing else. For example, key "k" and secondary_key "s"
     * with no activity return "Key: k\n BaseURL:s".
     */
    public String TestAPI(Activity activity, String key, String secondary_key) {
        String res = "";
        if (activity != null)
            res += "Activity Caption:" + activity.getTitle() + "\n";

        res += "Key: " + key + "\n"
                + " BaseURL:" + secondary_key;
        return res;
    }


    /**
     * Lets the host push any result through the same path as real results, including the
     * main-thread posting and the loading-dialog handling.
     */
    public void CallEventGlobal(LiveSDK_EventListener.enmResult result) {
        notifyResult(result);
    }

    /**
     * Runs the base Init first, then parses each colour with or without a leading "#".
     * Color.parseColor throws IllegalArgumentException for strings it cannot parse, and colours
     * set before a failing one stay set.
     */
    public void Init(Activity _activity, final String LicenseCode, String SecondaryCode, LiveSDK_EventListener eventListener, String Theme_PrimaryColor, String Theme_PrimaryTextColor, String Theme_SecondaryColor, String Theme_SecondaryTextColor, String Theme_AccentColor) {
        Init(_activity, LicenseCode, SecondaryCode, eventListener);
        PublicVals.setPrimaryColor(Color.parseColor(withHashPrefix(Theme_PrimaryColor)));
        PublicVals.setPrimaryTextColor(Color.parseColor(withHashPrefix(Theme_PrimaryTextColor)));
        PublicVals.setSecondaryColor(Color.parseColor(withHashPrefix(Theme_SecondaryColor)));
        PublicVals.setSecondaryTextColor(Color.parseColor(withHashPrefix(Theme_SecondaryTextColor)));
        PublicVals.setAccentColor(Color.parseColor(withHashPrefix(Theme_AccentColor)));
    }

    public void Init(Activity _activity, final String LicenseCode, String SecondaryCode, LiveSDK_EventListener eventListener) {
        // LicenseCode is stored as the third key and SecondaryCode as the license key. The
        // detectors below then read the third key back.
        PublicVals.setActivity(_activity);
        PublicVals.setThirdKey(LicenseCode);
        PublicVals.setLicenseKey(SecondaryCode);
        this.activity = _activity;
        this.licenseKey = LicenseCode;
        this.rootSdk = this;
        // These are static fields, so every LiveSDK instance shares them, along with the rest of
        // the PublicVals state.
        LivenessConfig.checkMode = 6;
        Videorec.recordLength = 7;
        // The loading dialog is registered before anything else reads PublicVals.getListener(),
        // because uploadData and its callbacks read its enabled flag without a null check.
        loadingDialog = new LoadingDialog(activity);
        PublicVals.setListener(loadingDialog);


        // The product type starts at 1 here. setEngineMODE must be called after Init to override
        // it, because a later Init resets it.
        PublicVals.isDebugMode();
        PublicVals.setProductType(1);

        // The native SDK is initialised only while not yet finished, and it is marked finished
        // only when FaceSDKNative.Init returns 0. A nonzero return lets the next Init call try
        // again.
        if (!PublicVals.isFinished())
            if (PublicVals.isFinished() || FaceSDKNative.Init(LicenseCode) == 0)
                PublicVals.markFinished();

        // The listener is set only now, so no result is delivered for anything that happened
        // earlier in Init.
        this.listener = eventListener;


        // A fresh dynamic password is generated on every Init. Both upload paths send it as
        // "password".
        String dynamicPassword = FaceSDKNative.GnerateDynamicPassword(true);
        PublicVals.setSecondKey(dynamicPassword);
        PublicVals.setSecondKey(dynamicPassword);

        // Hand the activity, key and result callback to the liveness detector
        String liveKey = PublicVals.getThirdKey();
        livenessDetector.activity = this.activity;
        // initialized stays false while the detector is being wired. Show_Form refuses to open the
        // liveness camera until it is set to true below.
        livenessDetector.initialized = false;
        PublicVals.setThirdKey(liveKey);
        // The application context comes from the detector's activity, so a null activity passed to
        // Init throws NullPointerException here.
        PublicVals.setContext(livenessDetector.activity.getApplicationContext());
        PublicVals.init();
        livenessDetector.resultListener = this.resultCallback;
        livenessDetector.initialized = true;

        String voiceKey = PublicVals.getThirdKey();
        voiceDetector.activity = this.activity;
        voiceDetector.licenseKey = voiceKey;
        PublicVals.setThirdKey(voiceKey);

        String cardKey = PublicVals.getThirdKey();
        this.cardDetector.activity = this.activity;
        PublicVals.setThirdKey(cardKey);

        // Registers this instance globally, so other code can reach it through PublicVals.
        PublicVals.setLiveSdk(this);

        // Only devices above API 23 use the second fragment. On API 23 or lower both shared
        // timeouts are multiplied by 4, for example 10 becomes 40. Because the fields are static,
        // each further Init on such a device multiplies them again.
        boolean tmp = Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
        PublicVals.setUseSecondFragment(tmp);

        if (!PublicVals.isUseSecondFragment()) {
            //Modify fixed Timeouts if phone is old
            PublicVals.defaultTimeout *= 4L;
            PublicVals.maxTimeout *= 4L;
        }
    }

    /**
     * currentForm is recorded before any screen opens, so ShowNextFrom sees the new form even when
     * the liveness screen is refused below. frmEmpty opens nothing.
     */
    public void Show_Form(enmFormName FormName) {
        currentForm = FormName;
        switch (FormName) {
            case frmEmpty:
                break;
            case frmSelfie:
                Start_Selfie(this.activity);
                break;
            case frmCard: {
                Intent intent = new Intent(this.cardDetector.activity, frmCameraCardScanner.class);
                this.cardDetector.activity.startActivity(intent);
                break;
            }
            case frmVoice: {
                Intent intent = new Intent(this.voiceDetector.activity, VoiceRecording.class);
                this.voiceDetector.activity.startActivity(intent);
                break;
            }
            case frmLiveness: {
                // The camera screen opens only when the detector is ready, online and not behind a VPN
                LiveDetector detector = livenessDetector;
                // The detector is registered and its finished flag reset before the network and
                // VPN checks. A refused launch opens nothing and reports no result to the
                // listener.
                PublicVals.setLiveDetector(detector);
                if (!detector.initialized)
                    break;
                detector.finished = false;
                if (!PublicVals.isNetworkAvailable(detector.activity))
                    break;
                if (PublicVals.isVpnActive())
                    break;
                Intent intent = new Intent(detector.activity, camface.class);
                detector.activity.startActivity(intent);
                break;
            }
        }
    }

    /**
     * Advances the wizard once a screen ends. Example: with frmCardLivenessVoice, card leads to
     * liveness only if a right bitmap exists, liveness leads to voice only if frames exist, and
     * voice leads to uploadData. A missing capture leaves the wizard where it is.
     */
    public void ShowNextFrom() {
        switch (wizardForm) {
            case frmCardLiveness:
                if (currentForm == enmFormName.frmCard && PublicVals.getRightBitmap() != null) {
                    Show_Form(enmFormName.frmLiveness);
                } else if (currentForm == enmFormName.frmLiveness) {
                    uploadData();
                }
                break;
            // frmLiveness, frmCard and frmVoice have only one screen, so the first call uploads.
            case frmLiveness:
                uploadData();
                break;
            case frmLivenessVoice:
                if (currentForm == enmFormName.frmLiveness) {
                    if (PublicVals.getFrameData() != null)
                        Show_Form(enmFormName.frmVoice);
                } else if (currentForm == enmFormName.frmVoice) {
                    uploadData();
                }
                break;
            case frmCardLivenessVoice:
                if (currentForm == enmFormName.frmCard && PublicVals.getRightBitmap() != null) {
                    Show_Form(enmFormName.frmLiveness);
                } else if (currentForm == enmFormName.frmLiveness) {
                    if (PublicVals.getFrameData() != null)
                        Show_Form(enmFormName.frmVoice);
                } else if (currentForm == enmFormName.frmVoice) {
                    uploadData();
                }
                break;
            case frmCard:
                uploadData();
                break;

            case frmVoice:
                uploadData();
                break;
            case frmSelfieCard:
                if (currentForm == enmFormName.frmSelfie && PublicVals.getBitmap() != null) {
                    Show_Form(enmFormName.frmCard);
                } else if (currentForm == enmFormName.frmCard) {
                    uploadData();
                }
                break;
            case frmSelfieLiveness:
                if (currentForm == enmFormName.frmSelfie && PublicVals.getBitmap() != null) {
                    Show_Form(enmFormName.frmLiveness);
                } else if (currentForm == enmFormName.frmLiveness) {
                    uploadData();
                }
                break;
        }
    }

    /**
     * Stores the wizard and the user config, optionally sends an init request, clears all captures
     * and opens the first screen. Any wizard value not listed in the switch returns before
     * Show_Form, with the captures already cleared.
     */
    public void Start(LiveSDK_EventListener.enmWizardForms wizardFormX, String LicenseCode, String SecondaryCode, String txtName, String txtFamily) {
        wizardForm = wizardFormX;
        PublicVals.setConfig(LicenseCode, SecondaryCode, txtName, txtFamily);


        PublicVals.resetAlternate();
        PublicVals.getActivity();
        // When face checking is enabled, an encrypted {"language":"en"} payload is posted to the
        // init URL with VoiceService$1 as the response handler. Any exception is only printed, so
        // the wizard still starts.
        if (PublicVals.isFaceCheckEnabled()) {
            try {
                PublicVals.setPrimaryMessage("", "");
                JSONObject json = new JSONObject();
                json.put("language", "en");
                byte[] bytes = json.toString().getBytes();
                // The buffer length is passed alongside the bytes. The encrypted string becomes
                // the request's "data" part.
                String encRes = FaceSDKNative.EncryptWithCPassword(bytes, bytes.length);

                VoiceService$1 handler = new VoiceService$1();


                RequestParams params = new RequestParams();
                params.put("data", encRes);
                HttpHelper.postRequest(HttpHelper.getInitUrl(), "", params, handler);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Clearing every capture makes the null checks in ShowNextFrom and uploadData reflect this
        // run only, and no leftovers from an earlier run get uploaded.
        PublicVals.setLeftAndRightBitmaps(null, null);
        PublicVals.setBitmap(null);
        PublicVals.setFrameData(null);
        PublicVals.setVoiceData(null, PublicVals.enmVoiceRecord.RecError);
        PublicVals.setCapturedBitmap(null);
        enmFormName FormName = enmFormName.frmEmpty;


        switch (wizardForm) {
            case frmSelfieCard:
                FormName = enmFormName.frmSelfie;
                break;
            case frmCardLiveness:
                FormName = enmFormName.frmCard;
                break;
            case frmCardLivenessVoice:
                FormName = enmFormName.frmCard;
                break;
            case frmCard:
                FormName = enmFormName.frmCard;
                break;
            case frmLivenessVoice:
                FormName = enmFormName.frmLiveness;
                break;
            case frmLiveness:
                FormName = enmFormName.frmLiveness;
                break;
            case frmSelfieLiveness:
                FormName = enmFormName.frmSelfie;
                break;
            case frmVoice:
                FormName = enmFormName.frmVoice;
                break;
            default:
                return;
        }
        Show_Form(FormName);
    }


    /**
     * Opens the selfie screen from the given activity. Show_Form passes the activity stored by
     * Init.
     */
    public void Start_Selfie(Activity activity) {
        Intent intent = new Intent(activity, frm_getSelfie.class);
        activity.startActivity(intent);
    }

    /**
     * The language and application-ID accessors pass straight through to
     * PublicVals.getMode/setMode and getTheme/setTheme.
     */
    public static int getLanguage() {
        return PublicVals.getMode();
    }

    public static void setLanguage(int lang) {
        PublicVals.setMode(lang);
    }

    public static int getApplicationID() {
        return PublicVals.getTheme();
    }

    public static void setApplicationID(int themeNo) {
        PublicVals.setTheme(themeNo);
    }

    /**
     * Returns PublicVals.popPendingText(), which holds the text the result paths in this class
     * store with setPendingText.
     */
    public static String getGlobalMessage() {
        return PublicVals.popPendingText();
    }

    /**
     * Controls whether Start sends its init request, through PublicVals.isFaceCheckEnabled.
     */
    public static boolean getActiveGetSent() {
        return PublicVals.isFaceCheckEnabled();
    }

    public static void setActiveGetSent(boolean set) {
        PublicVals.setFaceCheckEnabled(set);
    }

    /**
     * Overrides the product type that Init set to 1. uploadData sends it as "spoofSolution", so it
     * must be called after Init and before the upload.
     */
    public static void setEngineMODE(int DefaultEngineType) {
        PublicVals.setProductType(DefaultEngineType);
    }

    public static boolean getShowLogos() {
        return PublicVals.isNotSupported();
    }

    public static Bitmap getSimapleFrame() {
        return PublicVals.getCapturedBitmap();
    }

    /**
     * Maps liveness detector outcomes to listener results. When called on the main thread, the
     * message is stored before the posted listener call runs, because notifyResult only queues it.
     * Unlisted outcomes return without notifying the listener or setting a message.
     */
    @Override
    public void onGetResult(enmliveness_Result livenessResult, enmFaceResult faceResult) {
        String err = "";
        switch (livenessResult) {
            case INITError:
                notifyResult(enmResult.LivenessINITError);
                err = "Error in initialization";
                break;
            case INTERNETError:
                notifyResult(enmResult.INTERNETError);
                err = "Internet error";
                break;
            case VPNError:
                notifyResult(enmResult.VPNError);
                err = "VPN error";
                break;
            // Both send and check errors are reported as the generic Error with the same message.
            case SEND_ERROR:
            case CHECK_ERROR:
                notifyResult(enmResult.Error);
                err = "Error sending data";
                break;
            case CHECK_FAIL:
                // A failed check is refined by the face result, which gives each failure kind its
                // own enmResult.
                switch (faceResult) {

                    case FaceNotFind:
                        notifyResult(enmResult.FaceNotFind);
                        err = "Face not found";
                        break;
                    case FaceNotInRect:
                        notifyResult(enmResult.FaceNotInRect);
                        err = "Face not in rect";
                        break;
                    case GazeError:
                        notifyResult(enmResult.GazeError);
                        err = "Gaze error";
                        break;
                    case PosError:
                        notifyResult(enmResult.PosError);
                        err = "Pos error";
                        break;

                    case Ignore:
                        notifyResult(enmResult.Ignore);
                        err = "Ignore";
                        break;
                    case TimeOut:
                        notifyResult(enmResult.TimeOut);
                        err = "Timeout error";
                        break;
                    case Fail:
                        notifyResult(enmResult.Fail);
                        err = "Fake";
                        break;
                    // An unlisted face result also returns without notifying or storing a message.
                    default:
                        return;
                }
                break;
            default:
                return;
        }
        PublicVals.setPendingText(err);
    }
}
