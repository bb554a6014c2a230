/*
 * Drives one liveness check for the host app. GataLiveness_INIT stores the activity, SDK key,
 * speech flag and result listener; check_liveness_face then registers this object in PublicVals,
 * checks internet access and opens camface. FinishView(facetaked) either hands the recorded video
 * on or reports a check failure, and in both cases closes the camera screen and frees shared
 * state. The upload reads the whole video into memory, posts it and maps the reply's hasError,
 * isFaceFound and isSpoof flags to an enmFaceResult that CallEvent passes, with a status, to the
 * stored listener.
 */
package com.torrorel.detect_liveface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torrorel.othertools.AESCrypt;
import com.torrorel.othertools.CHTTPPostURLUtils;
import com.torrorel.othertools.GPSHelperClass;
import com.torrorel.othertools.PublicVals;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class wrapper_liveness implements Liveness_EventListener {
    /**
     * Receives every result through CallEvent; it is null until GataLiveness_INIT runs.
     */
    private Liveness_EventListener gLiveness_EventListener;
    private Activity gActivity;
    private boolean gIsInited = false;
    private GPSHelperClass gGPSHelperClass;
    /**
     * Chosen per check in check_liveness_face; SendData uploads when true and only keeps the bytes
     * in PublicVals when false.
     */
    private boolean gSendData;

    private static final int gico_err = 1;
    private static final int gico_real = 2;
    private static final int gico_fake = 3;

    /**
     * Turns a spoof flag into message text, e.g. isPrinted true gives the line "isPrinted: Spoof".
     */
    private String BoolStr(boolean value) {
        if (value) return "Spoof";
        else return "Real";
    }

    /**
     * Posts the video unencrypted as the "video" part, named by PublicVals.getVideoFilename(true),
     * and reads the verdict straight from the response JSON; unlike PostFaceVideoDataCode, a spoof
     * is reported as Fail rather than Spoof.
     */
    private void PostFaceVideoData(Context context, String linkVideo) {

        try {
            // The whole file is loaded into memory; any exception while reading it or building the
            // request is only printed, and no result reaches the listener.
            byte[] videoData = PublicVals.GetByteArrayFromFile(linkVideo);
            RequestParams params = new RequestParams();

            params.put("video", new ByteArrayInputStream(videoData), PublicVals.getVideoFilename(true));
            CHTTPPostURLUtils.post(CHTTPPostURLUtils.getBASE_URL_SendVideo(), "", params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Headers are stored before parsing so they are kept even when the body
                        // turns out malformed.
                        PublicVals.setResponseHeaders(headers);
                        if (response.has("additionalheaders"))
                            PublicVals.setResponseAdditionalHeaders(response.getString("additionalheaders"));
                        // Decision order: hasError true gives Fail; otherwise isFaceFound false
                        // gives FaceNotFind, isSpoof true gives Fail, and the rest Success. Every
                        // branch reports SEND_SUCCESS because the request itself went through.
                        if (!response.getBoolean("hasError")) {
                            JSONObject jobjectData = response.getJSONObject("data");
                            if (jobjectData.getBoolean("isFaceFound")) {
                                if (jobjectData.getBoolean("isSpoof")) {
                                    PublicVals.setGlobalMessage("!!! SPOOF !!!" +
                                            "\nisDASpoof: " + BoolStr(jobjectData.getBoolean("isDASpoof")) +
                                            "\nisIQAJSpoof: " + BoolStr(jobjectData.getBoolean("isIQAJSpoof")) +
                                            "\nisIQAPSpoof: " + BoolStr(jobjectData.getBoolean("isIQAPSpoof")) +
                                            "\nisPrinted: " + BoolStr(jobjectData.getBoolean("isPrinted")) +
                                            "\nscoreDA: " + String.valueOf(jobjectData.getDouble("scoreDA")));
                                    CallEvent(PublicVals.enmliveness_Result.SEND_SUCCESS, PublicVals.enmFaceResult.Fail);
                                } else {
                                    PublicVals.setGlobalMessage("*** REAL ***" +
                                                    "\nscoreDA: " + String.valueOf(jobjectData.getDouble("scoreDA"))
                                    );
                                    CallEvent(PublicVals.enmliveness_Result.SEND_SUCCESS, PublicVals.enmFaceResult.Success);

                                }
                            } else {
                                PublicVals.setGlobalMessage("!!!!!!!!!! Face Not Found !!!!!!!!!!");

                                CallEvent(PublicVals.enmliveness_Result.SEND_SUCCESS, PublicVals.enmFaceResult.FaceNotFind);
                            }
                        } else {
                            PublicVals.setGlobalMessage("!!!!!!!!!!!!!! HasError(" +
                                    String.valueOf(response.getInt("statusCode")) +
                                    "):" + response.getString("statusMessage") + "  !!!!!!!!!!!!!!");
                            CallEvent(PublicVals.enmliveness_Result.SEND_SUCCESS, PublicVals.enmFaceResult.Fail);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing key or wrong type in the reply lands here and is reported as
                        // CHECK_ERROR with Fail.
                        CallEvent(PublicVals.enmliveness_Result.CHECK_ERROR, PublicVals.enmFaceResult.Fail);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                    // Transport or HTTP failures report SEND_ERROR; only the status code goes into
                    // the global message.
                    PublicVals.setResponseHeaders(headers);
                    PublicVals.setGlobalMessage("Video Not Send!!!!!!!" +
                            "\nstatusCode:" + String.valueOf(statusCode));

                    CallEvent(PublicVals.enmliveness_Result.SEND_ERROR, PublicVals.enmFaceResult.Fail);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                    // A body that is not JSON fails the same way.
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }

                @Override
                public void onFinish() {
                    // called when request is finished (successfully or not)
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The video bytes are encrypted with AESCrypt before upload and sent under a fixed file name,
     * while the real file name and the "mp4" type travel in the encrypted "data" field.
     */
    private void PostFaceVideoDataCode(Context context, String linkVideo) {

        try {
            byte[] videoData = PublicVals.GetByteArrayFromFile(linkVideo);
            videoData = AESCrypt.EncryptBytesBuffer(videoData);
            RequestParams params = new RequestParams();

            params.put("file", new ByteArrayInputStream(videoData), "xxx.mp4");
            params.put("data", AESCrypt.getEncryptVideoJSONData("mp4", PublicVals.getVideoFilename(true)));
            CHTTPPostURLUtils.post(CHTTPPostURLUtils.getBASE_URL_SendVideo(), "", params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        PublicVals.setResponseHeaders(headers);
                        if (response.has("additionalheaders"))
                            PublicVals.setResponseAdditionalHeaders(response.getString("additionalheaders"));
                        // the actual result arrives encrypted in the "data" field
                        String s = AESCrypt.DeCodeData(response.getString("data"));
                        // The decrypted text is written to the debug file vdata.txt before
                        // parsing, so it is kept even when parsing fails.
                        PublicVals.WriteToFileDebug(s.getBytes(), "vdata.txt");
                        // The decrypted text must itself be JSON with the same hasError/data
                        // layout as in PostFaceVideoData; text that is not JSON throws
                        // JSONException and becomes CHECK_ERROR.
                        JSONObject jsonObject = new JSONObject(s);
                        // Same decision order as in PostFaceVideoData, except that isSpoof true is
                        // reported as Spoof.
                        if (!jsonObject.getBoolean("hasError")) {
                            JSONObject jobjectData = jsonObject.getJSONObject("data");
                            if (jobjectData.getBoolean("isFaceFound")) {
                                if (jobjectData.getBoolean("isSpoof")) {
                                    PublicVals.setGlobalMessage("!!! SPOOF !!!" +
                                            "\nisDASpoof: " + BoolStr(jobjectData.getBoolean("isDASpoof")) +
                                            "\nisIQAJSpoof: " + BoolStr(jobjectData.getBoolean("isIQAJSpoof")) +
                                            "\nisIQAPSpoof: " + BoolStr(jobjectData.getBoolean("isIQAPSpoof")) +
                                            "\nisPrinted: " + BoolStr(jobjectData.getBoolean("isPrinted")) +
                                            "\nscoreDA: " + String.valueOf(jobjectData.getDouble("scoreDA")));
                                    CallEvent(PublicVals.enmliveness_Result.SEND_SUCCESS, PublicVals.enmFaceResult.Spoof);
                                } else {
                                    PublicVals.setGlobalMessage("*** REAL ***" +
                                                    "\nscoreDA: " + String.valueOf(jobjectData.getDouble("scoreDA"))
                                    );
                                    CallEvent(PublicVals.enmliveness_Result.SEND_SUCCESS, PublicVals.enmFaceResult.Success);

                                }
                            } else {
                                PublicVals.setGlobalMessage("!!!!!!!!!! Face Not Found !!!!!!!!!!");

                                CallEvent(PublicVals.enmliveness_Result.SEND_SUCCESS, PublicVals.enmFaceResult.FaceNotFind);
                            }
                        } else {
                            PublicVals.setGlobalMessage("!!!!!!!!!!!!!! HasError(" +
                                    String.valueOf(jsonObject.getInt("statusCode")) +
                                    "):" + jsonObject.getString("statusMessage") + "  !!!!!!!!!!!!!!");
                            CallEvent(PublicVals.enmliveness_Result.SEND_SUCCESS, PublicVals.enmFaceResult.Fail);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CallEvent(PublicVals.enmliveness_Result.CHECK_ERROR, PublicVals.enmFaceResult.Fail);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                    PublicVals.setResponseHeaders(headers);

                    PublicVals.setGlobalMessage("Video Not Send!!!!!!!" +
                            "\nstatusCode:" + String.valueOf(statusCode));
                    CallEvent(PublicVals.enmliveness_Result.SEND_ERROR, PublicVals.enmFaceResult.Fail);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                    // A body that is not JSON fails the same way.
                    onFailure(statusCode, headers, e, (JSONObject) null);
                }

                @Override
                public void onFinish() {
                    // called when request is finished (successfully or not)
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean getGPSStatus() {
        return true;
    }

    /**
     * Precondition: GataLiveness_INIT has set the listener; results go there and never to this
     * object's own onGetResult.
     */
    private void CallEvent(PublicVals.enmliveness_Result enmLiveness_Result, PublicVals.enmFaceResult enmFaceResult) {
        gLiveness_EventListener.onGetResult(enmLiveness_Result, enmFaceResult);
    }

    /**
     * With gSendData the encrypted upload is posted to the main looper after 500 ms, so it runs
     * after FinishView has already called CloseForm and FreeObjects, and it reads
     * getVideoFullFileName at that later point. Without it the file's bytes are stored with
     * setVideoData and no event is fired here.
     */
    private void SendData() {
        if (gSendData) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    PostFaceVideoDataCode(gActivity, PublicVals.getVideoFullFileName());
                }
            }, 500);
        } else
            PublicVals.setVideoData(PublicVals.GetByteArrayFromFile(PublicVals.getVideoFullFileName()));
    }

    /**
     * facetaked true only leads anywhere when the video file exists; a missing file sends nothing
     * and fires no event. facetaked false reports CHECK_FAIL with
     * PublicVals.getFinalDetectionResult() and marks the video result as not OK.
     */
    public void FinishView(boolean facetaked) {
        if (facetaked) {
            if (PublicVals.fnFileExist(PublicVals.getVideoFullFileName()))
                SendData();
        } else {
            CallEvent(PublicVals.enmliveness_Result.CHECK_FAIL, PublicVals.getFinalDetectionResult());
            PublicVals.setVideoFaceResultIsOK(false);
        }
        // Both paths close the camera screen registered by camface.INITControls and then free the
        // shared objects.
        PublicVals.CloseForm(PublicVals.getCamface(), IdentityVerificationSDK_EventListener.Workflow.Liveness_Detect);
        PublicVals.FreeObjects();
    }

    /**
     * Clears gIsInited first and sets it again only at the end, after the key, the application
     * context (not the activity) and the speech flag are in PublicVals; it always returns true.
     */
    public boolean GataLiveness_INIT(Activity activity, boolean activespeech, String sdkkey, Liveness_EventListener callBackHandler) {
        gActivity = activity;
        gIsInited = false;
        PublicVals.setSDKKey(sdkkey);
        PublicVals.setApplicationContext(this.gActivity.getApplicationContext());
        PublicVals.setActiveSpeech(activespeech);

        gLiveness_EventListener = callBackHandler;
        gIsInited = true;
        return true;
    }

    /**
     * Returns at once: INITError before init, INTERNETError without internet access, otherwise
     * READYFORCHECK once camface has been started; the real outcome comes later through the
     * listener.
     */
    public PublicVals.enmliveness_Result check_liveness_face(boolean sendData) {
        // The object is registered before the init check, so even a call that returns INITError
        // replaces the one in PublicVals.
        PublicVals.setwrapper_liveness(this);
        if (!gIsInited)
            return PublicVals.enmliveness_Result.INITError;

        gSendData = sendData;
        if (!PublicVals.CheckInternetAccess(gActivity)) {
            return PublicVals.enmliveness_Result.INTERNETError;
        }

        Intent intent = new Intent(gActivity, camface.class);
        gActivity.startActivity(intent);
        return PublicVals.enmliveness_Result.READYFORCHECK;
    }

    /**
     * Left empty; results reach the host through gLiveness_EventListener in CallEvent.
     */
    @Override
    public void onGetResult(PublicVals.enmliveness_Result enmLiveness_Result, PublicVals.enmFaceResult enmFaceResult) {

    }
}
