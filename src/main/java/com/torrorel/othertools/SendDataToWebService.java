/*
 * Builds multipart HTTP requests for five checks (liveness, speech recognition, MRZ card reading,
 * face comparison and speaker comparison) and turns the JSON replies into listener events. Each
 * check follows the same path. A public *_SendData method takes its inputs from PublicVals or its
 * arguments, and a *_GetParams method prepares the parts (encrypting any images or video with
 * AESCrypt) and returns null when required input is missing. The post step then runs on the main
 * thread, resets the shared client headers through AddHeaders and sends the request through
 * CHTTPPostURLUtils. Response callbacks store headers and messages in PublicVals and report
 * through CallEvent, CallEventSendingData, CallEventASR or CallEventMRZ, each of which posts to
 * the main looper. The send dialog, the per-check flags and the voice buffers are shared state
 * that the callbacks read after the send call has returned.
 */
package com.torrorel.othertools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torrorel.detect_voice.Events_ASR_Result;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps the activity and listener given at construction. The ASR listener, the
 * per-check flags and the voice buffers are set again by each send call, so a later call replaces
 * what an earlier request's callbacks will read.
 */
public class SendDataToWebService {

    /**
     * Set only by ASR_HTTP_SendData; while it is null, CallEventASR posts nothing.
     */
    private Events_ASR_Result gEvents_ASR_Result;
    /**
     * Used only for its application context when test-mode toasts are shown in onStart and
     * onFinish.
     */
    private Activity gActivity;

    /**
     * May be null; then CallEvent, CallEventSendingData and CallEventMRZ post nothing, while
     * requests are still sent and PublicVals is still updated.
     */
    private IdentityVerificationSDK_EventListener gIdentityVerificationSDK_EventListener;


    public SendDataToWebService(Activity aActivity, IdentityVerificationSDK_EventListener LEventListener){
        gActivity=aActivity;
        gIdentityVerificationSDK_EventListener = LEventListener;
    }

    /**
     * Rebuilds the shared client's header set: a "site" header with the package name, then each
     * configured name and value pair taken by index. The return value counts them, so with two
     * configured pairs three headers are sent and 3 is returned. The name and value arrays must
     * hold at least HTTP_Header_getCount() entries, or the loop throws
     * ArrayIndexOutOfBoundsException, which every post method's catch turns into a global message
     * and a SendError event.
     */
    private int AddHeaders(){

        // The client is shared by all checks, so headers from an earlier request are removed
        // before the current list is added.
        CHTTPPostURLUtils.getClient().removeAllHeaders();

        CHTTPPostURLUtils.getClient().addHeader("site",PublicVals.getPackageName());
        String[] HeaderNames = PublicVals.HTTP_Header_getNames();
        String[] HeaderValues = PublicVals.HTTP_Header_getValues();

        for (int i=0; i<PublicVals.HTTP_Header_getCount(); i++){
            CHTTPPostURLUtils.getClient().addHeader(HeaderNames[i], HeaderValues[i]);
        }
        return PublicVals.HTTP_Header_getCount()+1;
    }

    /**
     * Delivers a final result on the main thread. It first closes the shared send dialog when the
     * show flag is on and a dialog exists, so the dialog is gone before the listener sees the
     * result. The value is captured as a final parameter, so callers on any thread can use it.
     */
    public void CallEvent(final IdentityVerificationSDK_EventListener.enmResult vValue){
        if (gIdentityVerificationSDK_EventListener !=null) {
            // Posting to the main looper keeps listener calls on the UI thread. Tasks posted from
            // one thread run in the order they were posted, so two calls made in one callback
            // reach the listener in that order.
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                public void run() {
                    if (PublicVals.getShowSendDialog()) {
                        if (PublicVals.getSendDataDialog() != null) {
                            PublicVals.getSendDataDialog().Close();
                        }
                    }
                    gIdentityVerificationSDK_EventListener.LiveSDK_onResult(vValue);
                }
            });
        }
    }

    /**
     * Reports the request's progress state (start, finish, success, failure) separately from the
     * result. Unlike CallEvent, it leaves the dialog alone.
     */
    private void CallEventSendingData(final IdentityVerificationSDK_EventListener.enmSendDataState vValue){

        if (gIdentityVerificationSDK_EventListener !=null) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                public void run() {
                    gIdentityVerificationSDK_EventListener.LiveSDK_onSendDataState(vValue);
                }
            });
        }
    }

    /******************************************************/
    /*            Liveness                                */
    /******************************************************/
    private String Liveness_HTTP_GetJsoneData(boolean hasVideo, boolean hasImage, boolean hasSound1, boolean hasSound2){
        // These keys form the plain text that Liveness_HTTP_GetParams encodes with
        // AESCrypt.EncodeString into the "data" part.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userID", PublicVals.getJsoneKeysAndValue().getUserID());
            jsonParams.put("key1", PublicVals.getJsoneKeysAndValue().getKey2());
            jsonParams.put("key2", PublicVals.getJsoneKeysAndValue().getKey3());
            jsonParams.put("key3", PublicVals.getJsoneKeysAndValue().getKey4());
            jsonParams.put("hasVideo", hasVideo);
            // The sent flag is the OR of the argument and the PublicVals default; with hasImage
            // false and the default true, true is sent.
            jsonParams.put("hasImage", hasImage || PublicVals.getDefaultHasImage());
            jsonParams.put("hasSound", hasSound1);
            jsonParams.put("hasSound2", hasSound2);
            jsonParams.put("password", PublicVals.getDynamicPassword());
            jsonParams.put("sentence1",PublicVals.getSentenceBody1());
            jsonParams.put("sentence2",PublicVals.getSentenceBody2());
            jsonParams.put("spoofSolution",PublicVals.getEngineMODE());
            jsonParams.put("domain",PublicVals.getPackageName());

            // The fields are joined with the literal separator "[#,#]". With SDK 30, the example
            // reads "30[#,#]<name>[#,#]<name and version>[#,#]<mac>[#,#]<version>". Reordering the fields
            // changes what the server reads at each position.
            String advance = String.valueOf(Build.VERSION.SDK_INT)+"[#,#]"+PublicVals.getDeviceName()+"[#,#]"+PublicVals.getDeviceNameAndVersion()+"[#,#]"+PublicVals.getMacAddr()+"[#,#]"+PublicVals.getVersion();
            jsonParams.put("advanced",advance);

        } catch (JSONException e) {
            // On a JSONException the keys added so far stay in the object, and the partial object
            // is still returned.
            e.printStackTrace();
        }
        return jsonParams.toString();

    }

    /**
     * Runs on the caller's thread and does all the encryption there, moving the send dialog from
     * step 1 to step 2; only the post is moved to the main thread. The hasImage argument is
     * replaced below by a value computed from the stored faces and the two face flags.
     */
    private RequestParams Liveness_HTTP_GetParams(boolean hasVideo, boolean hasImage, boolean hasSound1, boolean hasSound2, boolean hasFaceImageCard, boolean hasFaceImageSelfie){

        // Video is mandatory for liveness. Without it, or with the caller's video flag clear, the
        // dialog is not shown, nothing is posted and no event is raised.
        if (!hasVideo || PublicVals.getVideoData()==null){
            return null;
        }

        if (PublicVals.getShowSendDialog()) {
            PublicVals.getSendDataDialog().Show();
            PublicVals.getSendDataDialog().ShowStep1_Recording();
        }

        byte[] videoData    = null;
        byte[] imageData    = null;
        byte[] soundData1   = null;

        // The call at the top already returned on null video or a clear flag, so this is true here.
        hasVideo = hasVideo && PublicVals.getVideoData() != null;
        if (hasVideo) {
            // The encrypted bytes are also passed to WriteToFileDebug under a fixed file name; the
            // image, sound and JSON below get the same treatment.
            videoData = AESCrypt.EncryptBytesBuffer(PublicVals.getVideoData()) ;
            PublicVals.WriteToFileDebug(videoData,"VideoEncode.mp4");
        }

        // Example: with no external image, a card face present and hasFaceImageCard true, the
        // result is true. With the same card face, the flag false and no selfie, the result is
        // false, and the request then carries only the video and data parts.
        hasImage = (PublicVals.getExternalFaceImage() != null) || (PublicVals.getFaceOnCard() != null && hasFaceImageCard) || (PublicVals.getFaceOnSelfie() != null && hasFaceImageSelfie);
        if (hasImage) {
            // Once hasImage is true, the image is chosen in this order: external first, then the
            // selfie face if its flag is set, then the card face. With the card flag set, the
            // selfie flag clear and both faces present, the card face is sent.
            if (PublicVals.getExternalFaceImage() != null) {
                imageData = AESCrypt.EncryptBytesBuffer(PublicVals.getPNGFromBitmap(PublicVals.getExternalFaceImage(), 100));
            }else
            if (PublicVals.getFaceOnSelfie() != null && hasFaceImageSelfie) {
                imageData = AESCrypt.EncryptBytesBuffer(PublicVals.getPNGFromBitmap(PublicVals.getFaceOnSelfie(), 100));
            } else imageData = AESCrypt.EncryptBytesBuffer(PublicVals.getPNGFromBitmap(PublicVals.getFaceOnCard(), 100));
            PublicVals.WriteToFileDebug(imageData,"CardEncode.png");
        }

        // the encoded voice is only written to the debug file, it is not sent
        if ((PublicVals.getVoiceData() != null) && hasSound1) {
            soundData1 = AESCrypt.EncryptBytesBuffer(PublicVals.getVoiceData());
            PublicVals.WriteToFileDebug(soundData1,"SoundEncode1.wav");
        }

        if (PublicVals.getShowSendDialog()) {
            PublicVals.getSendDataDialog().ShowStep2_EncodeData();
        }

        RequestParams params = null;

        // Params are built only when hasVideo is true, which the check at the top ensures.
        if (hasVideo) {
            params = new RequestParams();
            // imageData is assigned whenever hasImage is true, so the image stream is never built
            // from a null array here.
            if (hasImage == true)  params.put("image", new ByteArrayInputStream(imageData), "xxx.png");
            if (hasVideo == true)  params.put("video", new ByteArrayInputStream(videoData), "xxx.mp4");
            // The JSON is built after the media so its hasImage flag matches what was attached;
            // both sound flags are passed as false.
            String encodeString = AESCrypt.EncodeString(Liveness_HTTP_GetJsoneData(hasVideo,hasImage,false,false));
            PublicVals.WriteToFileDebug(encodeString.getBytes(),"data.txt");
            params.put("data", encodeString);
        }

        return params;
    }

    /**
     * Runs on the main thread, queued by Liveness_HTTP_SendData. It moves the dialog to step 3,
     * resets the headers and starts the asynchronous post; the handler callbacks then move the
     * dialog to step 4 and raise the send-state and result events.
     */
    private void Liveness_HTTP_PostDataCode(final RequestParams params){
        try {
            String URL = CHTTPPostURLUtils.getBASE_URL_RegisterUser();

            if (PublicVals.getShowSendDialog()) {
                PublicVals.getSendDataDialog().ShowStep3_SendingData();
            }

            // Must run before post so the request carries the current header set.
            AddHeaders();

            // Only the JSONObject forms of onSuccess and onFailure and the String form of
            // onFailure are overridden in this handler.
            CHTTPPostURLUtils.post(URL, "", params, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    // Toasts appear only in test mode, through the activity's application context,
                    // so the constructor's activity must be non-null in that mode.
                    if (PublicVals.getTestMode()) {
                        Toast.makeText(gActivity.getApplicationContext(), "Start Data Send....", Toast.LENGTH_SHORT).show();
                    }
                    CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onStart);
                }
                @Override
                public void onFinish() {
                    // Moves the dialog to its last step on every outcome, as long as the show flag
                    // is on.
                    if (PublicVals.getShowSendDialog()) {
                        PublicVals.getSendDataDialog().ShowStep4_GetResult();
                    }
                    if (PublicVals.getTestMode()) {
                        Toast.makeText(gActivity.getApplicationContext(), "End Data Send....", Toast.LENGTH_SHORT).show();
                    }
                    CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onFinish);
                }

                // Stores the reply headers and any "additionalheaders" string in PublicVals before
                // parsing, so they are already set when the result event is delivered.
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {

                        PublicVals.setResponseHeaders(headers);
                        if (response.has("additionalheaders")){
                            PublicVals.setResponseAdditionalHeaders(response.getString("additionalheaders"));
                        }

                        // A reply without a "data" key throws JSONException, which the catch
                        // reports as Error.
                        String dataString = response.getString("data");
                        ParseJSON_Liveness parseJSON_liveness;

                        // The whole reply is parsed when the data text contains "liveness"
                        // anywhere or equals "null" in any case; otherwise only the data text is
                        // parsed. Example: data "NULL" lower-cases to "null", compareTo returns 0,
                        // and the full response object is used.
                        if (dataString.lastIndexOf("liveness")>=0 || dataString.toLowerCase().compareTo("null")==0) {
                            parseJSON_liveness = new ParseJSON_Liveness(response);
                        } else {
                            parseJSON_liveness = new ParseJSON_Liveness(response.getString("data"));
                        }
                        IdentityVerificationSDK_EventListener.enmResult retVal = parseJSON_liveness.ProcessResult();

                        CallEvent(retVal);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CallEvent(IdentityVerificationSDK_EventListener.enmResult.Error);
                    }

                    // onSuccess is reported even when parsing threw; the result is then Error.
                    CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onSuccess);


                }

                // Reached with a null errorResponse when no JSON body came back, which is reported
                // as TimeOut. A JSON body gives SendError, with its statusCode and statusMessage
                // in the global message.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    IdentityVerificationSDK_EventListener.enmResult retVal = IdentityVerificationSDK_EventListener.enmResult.SendError;

                    // On this path the onFailure state is posted before the result, the reverse of
                    // the onSuccess order.
                    CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onFailure);
                    String serr = "";
                    if (errorResponse == null){
                        serr = "Time out...";
                        PublicVals.setGlobalMessage(serr);
                        retVal = IdentityVerificationSDK_EventListener.enmResult.TimeOut;
                    } else {
                        try {
                            // If either key is missing, the JSONException leaves serr empty, and
                            // the empty string becomes the global message.
                            serr = "JstatusCode:"+errorResponse.getString("statusCode")+"\nstatusMessage:"+errorResponse.getString("statusMessage");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PublicVals.setGlobalMessage(serr);
                    }
                    CallEvent(retVal);
                }

                // Used when the failure body is not handled as a JSON object. The message joins
                // the status code, the raw body and the throwable's message.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    PublicVals.setResponseHeaders(headers);
                    // A null responseString is concatenated as the text "null".
                    PublicVals.setGlobalMessage("Error Sending Data!!!\n"+"statusCode:"+String.valueOf(statusCode)+"\n"+ responseString +"\n"+throwable.getMessage());

                    CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onFailure);
                    CallEvent(IdentityVerificationSDK_EventListener.enmResult.SendError);
                }

            });
        } catch (Exception e){
            // Exceptions from the URL lookup, AddHeaders or starting the post land here and end as
            // SendError; no send-state event is raised on this path.
            e.printStackTrace();
            PublicVals.setGlobalMessage(e.getMessage());
            CallEvent(IdentityVerificationSDK_EventListener.enmResult.SendError);
        }
    }

    /**
     * Entry point for liveness. The params are built synchronously on the calling thread; when
     * they come back null (no video), the method ends with no dialog and no event.
     */
    public void Liveness_HTTP_SendData(final boolean hasVideo, final boolean hasImage, final boolean hasSound1, final boolean hasSound2, final boolean hasFaceImageCard, final boolean hasFaceImageSelfie){
        final RequestParams params = Liveness_HTTP_GetParams(hasVideo, hasImage, hasSound1, hasSound2, hasFaceImageCard, hasFaceImageSelfie);
        if (params != null) {
            // The post is queued on the main thread, so even a call made on the main thread
            // returns before the request starts.
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                public void run() {
                    Liveness_HTTP_PostDataCode(params);
                }
            });
        }
    }

    /******************************************************/
    /*            ASR                                     */
    /******************************************************/
    private ProgressDialog asrDialog;
    /**
     * Holds the default; only a value that lower-cases to "fr" selects the other ASR URL.
     */
    private String ASR_HTTP_LANGUAGE = "EN";
    /**
     * Replaced on every ASR_HTTP_SendData call; ASR_HTTP_GetParams takes its bytes out with
     * toByteArray when it builds the request.
     */
    private ByteArrayOutputStream ASR_HTTP_VOICE_DDTA;

    /**
     * Returns null only when no buffer was given; an empty buffer still yields a request with zero
     * bytes of sound.
     */
    private RequestParams ASR_HTTP_GetParams(){
        if (ASR_HTTP_VOICE_DDTA == null) {
            return null;
        }
        byte[] voiceData    = ASR_HTTP_VOICE_DDTA.toByteArray();

        RequestParams params = new RequestParams();
        // The sound is sent as recorded, with no AESCrypt step, alongside the language code.
        params.put("sound", new ByteArrayInputStream(voiceData), "sound.wav");
        params.put("language", ASR_HTTP_LANGUAGE);
        return params;
    }
    /**
     * Does nothing when the dialog is null or already hidden, so every callback path can call it
     * without tracking whether another path already did.
     */
    private void asrCloseDialog(){
        if (asrDialog != null) {
            if (asrDialog.isShowing()) {
                asrDialog.cancel();
            }
        }
    }
    /**
     * Posts the recognised text to the ASR listener on the main thread; nothing is posted when no
     * ASR listener was given.
     */
    public void CallEventASR(final String aStr){
        if (gEvents_ASR_Result !=null) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                public void run() {
                    gEvents_ASR_Result.onASR(aStr);
                }
            });
        }
    }
    /**
     * This path drives its own ProgressDialog instead of the shared send dialog. Its failure
     * callbacks only update the global message without a result event; of this method's paths,
     * only the catch below raises one.
     */
    private void ASR_HTTP_PostDataCode(final RequestParams params){
        try {
            // Example: "FR" or "fr" passes true and "EN" passes false. A null language throws
            // NullPointerException here, which the catch turns into SendError.
            String URL = CHTTPPostURLUtils.getBASE_URL_ASR("fr".equals(ASR_HTTP_LANGUAGE.toLowerCase()));
            AddHeaders();
            CHTTPPostURLUtils.post(URL, "", params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (PublicVals.getTestMode()) {
                        Toast.makeText(gActivity.getApplicationContext(), "Start Data Send....", Toast.LENGTH_SHORT).show();
                    }
                    CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onStart);
                }
                @Override
                public void onFinish() {
                    if (PublicVals.getTestMode()) {
                        Toast.makeText(gActivity.getApplicationContext(), "End Data Send....", Toast.LENGTH_SHORT).show();
                    }
                    CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onFinish);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The dialog is closed before parsing, so it disappears even when the reply is
                    // malformed.
                    asrCloseDialog();
                    try {
                        PublicVals.setResponseHeaders(headers);
                        if (response.has("additionalheaders")){
                            PublicVals.setResponseAdditionalHeaders(response.getString("additionalheaders"));
                        }

                        // When hasError is true, no ASR event is raised. A missing hasError key
                        // throws JSONException, which is only printed.
                        if (!response.getBoolean("hasError")) {
                            JSONObject jsonData = response.getJSONObject("data");
                            // The text is trimmed, so " hello " reaches the listener as "hello".
                            CallEventASR(jsonData.getString("text").trim());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    asrCloseDialog();
                    PublicVals.setResponseHeaders(headers);
                    String serr = "";
                    if (errorResponse == null){
                        serr = "Time out...";
                    } else {
                        try {
                            serr = "JstatusCode:"+errorResponse.getString("statusCode")+"\nstatusMessage:"+errorResponse.getString("statusMessage");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Set on both branches; with a null body it reads "Time out...".
                    PublicVals.setGlobalMessage(serr);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    asrCloseDialog();
                    PublicVals.setResponseHeaders(headers);
                    PublicVals.setGlobalMessage("ASR Error Sending Data!!!\n"+"statusCode:"+String.valueOf(statusCode)+"\n"+ responseString +"\n"+throwable.getMessage());
                }
            });
        } catch (Exception e){
            asrCloseDialog();
            e.printStackTrace();
            PublicVals.setGlobalMessage(e.getMessage());
            // Although ASR text goes to the ASR listener, this exception path reports SendError to
            // the main SDK listener.
            CallEvent(IdentityVerificationSDK_EventListener.enmResult.SendError);
        }
    }

    /**
     * Creates the progress dialog on the given activity, then stores the language, voice and
     * listener in fields that the callbacks read later, and queues the post on the main thread. A
     * second call before the first reply replaces the dialog reference and the ASR listener, so
     * the first reply then closes and reports through the newer ones.
     */
    public void ASR_HTTP_SendData(Activity aActivity, ByteArrayOutputStream aVoiceData, String aLang, Events_ASR_Result notif){
        // The dialog is created before the voice data is checked. It is closed by the response
        // callbacks, by the catch in ASR_HTTP_PostDataCode, or below when there is nothing to send.
        asrDialog = ProgressDialog.show(aActivity, "Sending data", "Please wait...", true);
        asrDialog.show();

        ASR_HTTP_LANGUAGE = aLang;
        ASR_HTTP_VOICE_DDTA = aVoiceData;
        gEvents_ASR_Result = notif;

        // With a null voice buffer, params is null and the dialog is closed right away, with no
        // event.
        final RequestParams params = ASR_HTTP_GetParams();
        if (params != null) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                public void run() {
                    ASR_HTTP_PostDataCode(params);
                }
            });
        } else asrCloseDialog();
    }


    /******************************************************/
    /*            parse MRZ data                          */
    /******************************************************/
    public void CallEventMRZ(final IdentityVerificationSDK_EventListener.enmResult Value, final JSONObject aMRZData, final String aType, final String aTypeLabel, final String aText, final JSONObject aMRZ_Box ){
        // With both the data and the box present, the listener receives their JSON text through
        // LiveSDK_onReadMRZ; otherwise the plain result goes through CallEvent.
        if (gIdentityVerificationSDK_EventListener !=null) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                public void run() {
                    if ((aMRZData != null) && (aMRZ_Box != null)) {
                        if (PublicVals.getSendDataDialog() != null) {
                            // The dialog is closed here only when MRZ_HTTP_SHOW_PROGRESS is set,
                            // and the field is read when the task runs, not when the reply
                            // arrived.
                            if (MRZ_HTTP_SHOW_PROGRESS) {
                                if (PublicVals.getShowSendDialog()) {
                                    PublicVals.getSendDataDialog().Close();
                                }
                            }
                        }
                        // Both objects are passed as their toString() JSON text.
                        gIdentityVerificationSDK_EventListener.LiveSDK_onReadMRZ(Value, aMRZData.toString(), aType, aTypeLabel, aText, aMRZ_Box.toString());
                    } else {
                        // CallEvent posts a second task, so in this branch the listener is called
                        // one main-loop turn later. It also closes the dialog whenever the show
                        // flag is on, regardless of MRZ_HTTP_SHOW_PROGRESS.
                        CallEvent(Value);
                    }
                }
            });
        }
    }

    /**
     * Set by each MRZ_HTTP_SendData call and read by GetParams, PostDataCode, onFinish and
     * CallEventMRZ. A new call made before a reply arrives changes the value for the earlier
     * request's callbacks as well.
     */
    private boolean MRZ_HTTP_SHOW_PROGRESS;
    /**
     * The MRZ data part carries only the dynamic password.
     */
    private String MRZ_HTTP_GetJsoneData(){
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("password",PublicVals.getDynamicPassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParams.toString();
    }
    /**
     * Returns null, with no dialog and no event, when no card bitmap is stored. Otherwise the card
     * is converted to PNG at quality 100, encrypted, and sent as "card.png" alongside the encoded
     * password JSON.
     */
    private RequestParams MRZ_HTTP_GetParams(){

        if ( PublicVals.getMRZCard()==null){
            return null;
        }

        if (MRZ_HTTP_SHOW_PROGRESS) {
            if (PublicVals.getShowSendDialog()) {
                PublicVals.getSendDataDialog().Show();
                PublicVals.getSendDataDialog().ShowStep1_Recording();
            }
        }

        byte[] data = AESCrypt.EncryptBytesBuffer(PublicVals.getPNGFromBitmap(PublicVals.getMRZCard(), 100));

        if (MRZ_HTTP_SHOW_PROGRESS) {
            if (PublicVals.getShowSendDialog()) {
                PublicVals.getSendDataDialog().ShowStep2_EncodeData();
            }
        }

        RequestParams params = new RequestParams();
        params.put("image", new ByteArrayInputStream(data), "card.png");
        params.put("data", AESCrypt.EncodeString(MRZ_HTTP_GetJsoneData()));

        return params;
    }
    /**
     * Sends and reports failures the same way as liveness, except that the dialog steps also
     * depend on MRZ_HTTP_SHOW_PROGRESS as well as the global show flag.
     */
    private void MRZ_HTTP_PostDataCode(final RequestParams params){
        try {
            String URL = CHTTPPostURLUtils.getBASE_URL_MRZ();

            if (MRZ_HTTP_SHOW_PROGRESS) {
                if (PublicVals.getShowSendDialog()) {
                    PublicVals.getSendDataDialog().ShowStep3_SendingData();
                }
            }

            AddHeaders();

            CHTTPPostURLUtils.post(URL, "", params, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    if (PublicVals.getTestMode()) {
                        Toast.makeText(gActivity.getApplicationContext(), "Start Data Send....", Toast.LENGTH_SHORT).show();
                    }
                    CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onStart);
                }
                @Override
                public void onFinish() {
                    if (MRZ_HTTP_SHOW_PROGRESS) {
                        if (PublicVals.getShowSendDialog()) {
                            PublicVals.getSendDataDialog().ShowStep4_GetResult();
                        }
                    }
                    if (PublicVals.getTestMode()) {
                        Toast.makeText(gActivity.getApplicationContext(), "End Data Send....", Toast.LENGTH_SHORT).show();
                    }
                    CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onFinish);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        PublicVals.setResponseHeaders(headers);
                        if (response.has("additionalheaders")){
                            PublicVals.setResponseAdditionalHeaders(response.getString("additionalheaders"));
                        }

                        String dataString = response.getString("data");

                        ParseJSON_MRZ parseJSON_mrz;
                        // The opposite test from liveness: when the data text lacks "type_label",
                        // only that text is parsed; when it contains it anywhere, the whole reply
                        // is parsed. Example: data "null" has no "type_label", so the text "null"
                        // itself goes to the parser.
                        if (dataString.lastIndexOf("type_label")<0) {
                            parseJSON_mrz = new ParseJSON_MRZ(response.getString("data"));
                        } else {
                            parseJSON_mrz = new ParseJSON_MRZ(response);
                        }
                        IdentityVerificationSDK_EventListener.enmResult retVal = parseJSON_mrz.ProcessResult();

                        // The parser's getters supply the data and the box; if either is null,
                        // CallEventMRZ falls back to a plain result event.
                        CallEventMRZ(retVal, parseJSON_mrz.getMRZ_Data(), parseJSON_mrz.getMRZ_Type(), parseJSON_mrz.getMRZ_TypeLabel(), parseJSON_mrz.getMRZ_Text(), parseJSON_mrz.getMRZ_BoxRect());

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CallEvent(IdentityVerificationSDK_EventListener.enmResult.Error);
                    }
                    // The onSuccess state is posted after the result, including after a parse
                    // error.
                    CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onSuccess);
                }

                // The event order depends on the branch. With no body, the onFailure state comes
                // before the TimeOut result; with a JSON body, the SendError result comes before
                // the onFailure state.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    PublicVals.setResponseHeaders(headers);
                    IdentityVerificationSDK_EventListener.enmResult retVal = IdentityVerificationSDK_EventListener.enmResult.SendError;
                    String serr = "";
                    if (errorResponse == null){
                        CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onFailure);
                        serr = "Time out...";
                        PublicVals.setGlobalMessage(serr);
                        retVal = IdentityVerificationSDK_EventListener.enmResult.TimeOut;
                        CallEvent(retVal);
                    } else{
                        try {
                            serr = "JstatusCode:"+errorResponse.getString("statusCode")+"\nstatusMessage:"+errorResponse.getString("statusMessage");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PublicVals.setGlobalMessage(serr);
                        CallEvent(retVal);
                        CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onFailure);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    PublicVals.setResponseHeaders(headers);
                    PublicVals.setGlobalMessage("Error Sending Data!!!\n"+"statusCode:"+String.valueOf(statusCode)+"\n"+ responseString +"\n"+throwable.getMessage());

                    IdentityVerificationSDK_EventListener.enmResult retVal = IdentityVerificationSDK_EventListener.enmResult.SendError;
                    CallEvent(retVal);

                    CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onFailure);

                }

            });
        } catch (Exception e){
            e.printStackTrace();
            PublicVals.setGlobalMessage(e.getMessage());
            CallEvent(IdentityVerificationSDK_EventListener.enmResult.SendError);
        }
    }
    /**
     * Entry point for MRZ reading; ShowProgress decides whether the shared send dialog is shown
     * and advanced for this request.
     */
    public void MRZ_HTTP_SendData(boolean ShowProgress){
        MRZ_HTTP_SHOW_PROGRESS = ShowProgress;
        final RequestParams params = MRZ_HTTP_GetParams();
        if (params != null) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                public void run() {
                    MRZ_HTTP_PostDataCode(params);
                }
            });
        }
    }

    /******************************************************/
    /*           Face Verification                        */
    /******************************************************/

    private String FaceVerification_HTTP_GetJsoneData(){
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("password",PublicVals.getDynamicPassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParams.toString();
    }
    /**
     * Checks which of the three faces are stored and needs at least two. With fewer, it returns
     * null with no dialog and no event.
     */
    private RequestParams FaceVerification_HTTP_GetParams(){

        boolean HasExternalImage, HasImageFromCard, HasImageFromSelfie;
        HasExternalImage = (PublicVals.getExternalFaceImage() != null);
        HasImageFromCard = (PublicVals.getFaceOnCard() != null);
        HasImageFromSelfie = (PublicVals.getFaceOnSelfie() != null);

        // Example: external and card present with no selfie gives 2, so the request goes ahead.
        int imageCount = 0;
        if (HasExternalImage) imageCount++;
        if (HasImageFromCard) imageCount++;
        if (HasImageFromSelfie) imageCount++;

        // two faces are needed for a comparison
        if (imageCount < 2)
        {
            return null;
        }

        if (PublicVals.getShowSendDialog()) {
            PublicVals.getSendDataDialog().Show();
            PublicVals.getSendDataDialog().ShowStep1_Recording();
        }

        byte[] image1Data   = null;
        byte[] image2Data   = null;

        // Slots fill in the order external, selfie, card, each face taking the first free slot.
        // Traces: external+selfie sends external then selfie; external+card sends external then
        // card; selfie+card sends selfie then card; with all three, the card face is left out.
        if (HasExternalImage)
            image1Data = AESCrypt.EncryptBytesBuffer(PublicVals.getPNGFromBitmap(PublicVals.getExternalFaceImage(), 100));
        if (HasImageFromSelfie)
        {
            byte[] aTmpImage = AESCrypt.EncryptBytesBuffer(PublicVals.getPNGFromBitmap(PublicVals.getFaceOnSelfie(), 100));
            if (image1Data == null) image1Data = aTmpImage; else image2Data = aTmpImage;
        }
        if (HasImageFromCard)
        {
            // The card face is encrypted only when a slot is still free, so with all three faces
            // present no work is done for it.
            if (image1Data == null) image1Data = AESCrypt.EncryptBytesBuffer(PublicVals.getPNGFromBitmap(PublicVals.getFaceOnCard(), 100)); else
                if (image2Data == null) image2Data = AESCrypt.EncryptBytesBuffer(PublicVals.getPNGFromBitmap(PublicVals.getFaceOnCard(), 100));
        }

        if (PublicVals.getShowSendDialog()) {
            PublicVals.getSendDataDialog().ShowStep2_EncodeData();
        }

        RequestParams params = new RequestParams();

        // Whenever two or more faces exist, both slots are filled, so neither stream wraps a null
        // array.
        params.put("image1", new ByteArrayInputStream(image1Data), "image1.png");
        params.put("image2", new ByteArrayInputStream(image2Data), "image2.png");

        params.put("data", AESCrypt.EncodeString(FaceVerification_HTTP_GetJsoneData()));

        return params;
    }
    /**
     * Follows the liveness flow, with the shared dialog used whenever the global show flag is on.
     */
    private void FaceVerification_HTTP_PostDataCode(final RequestParams params){
        try {
            String URL = CHTTPPostURLUtils.getBASE_URL_FaceVerify();

            if (PublicVals.getShowSendDialog()) {
                PublicVals.getSendDataDialog().ShowStep3_SendingData();
            }

            AddHeaders();

            CHTTPPostURLUtils.post(URL, "", params, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    if (PublicVals.getTestMode()) {
                        Toast.makeText(gActivity.getApplicationContext(), "Start Data Send....", Toast.LENGTH_SHORT).show();
                    }
                    CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onStart);
                }
                @Override
                public void onFinish() {
                    if (PublicVals.getShowSendDialog()) {
                        PublicVals.getSendDataDialog().ShowStep4_GetResult();
                    }
                    if (PublicVals.getTestMode()) {
                        Toast.makeText(gActivity.getApplicationContext(), "End Data Send....", Toast.LENGTH_SHORT).show();
                    }
                    CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onFinish);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        PublicVals.setResponseHeaders(headers);
                        if (response.has("additionalheaders")){
                            PublicVals.setResponseAdditionalHeaders(response.getString("additionalheaders"));
                        }

                        ParseJSON_FaceVerificaton parseJSON_faceVerification;
                        // As with MRZ, only the data text is parsed unless it contains "liveness",
                        // in which case the whole reply is parsed.
                        if (response.getString("data").lastIndexOf("liveness")<0) {
                            parseJSON_faceVerification = new ParseJSON_FaceVerificaton(response.getString("data"));
                        } else {
                                parseJSON_faceVerification = new ParseJSON_FaceVerificaton(response);
                            }

                        IdentityVerificationSDK_EventListener.enmResult retVal;
                        retVal = parseJSON_faceVerification.ProcessResult();
                        CallEvent(retVal);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CallEvent(IdentityVerificationSDK_EventListener.enmResult.Error);
                    }
                    CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onSuccess);
                }

                // With no body, the onFailure state comes before the TimeOut result; with a JSON
                // body, the SendError result comes before the state.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    String serr = "";
                    if (errorResponse == null){
                        CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onFailure);
                        serr = "Time out...";
                        PublicVals.setGlobalMessage(serr);
                        CallEvent(IdentityVerificationSDK_EventListener.enmResult.TimeOut);
                    } else{
                        try {
                            serr = "JstatusCode:"+errorResponse.getString("statusCode")+"\nstatusMessage:"+errorResponse.getString("statusMessage");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        PublicVals.setGlobalMessage(serr);
                        CallEvent(IdentityVerificationSDK_EventListener.enmResult.SendError);
                        CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onFailure);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    PublicVals.setResponseHeaders(headers);
                    PublicVals.setGlobalMessage("Error Sending Data!!!\n"+"statusCode:"+String.valueOf(statusCode)+"\n"+ responseString +"\n"+throwable.getMessage());

                    IdentityVerificationSDK_EventListener.enmResult retVal = IdentityVerificationSDK_EventListener.enmResult.SendError;
                    CallEvent(retVal);
                    CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onFailure);

                }

            });
        } catch (Exception e){
            e.printStackTrace();
            PublicVals.setGlobalMessage(e.getMessage());
            CallEvent(IdentityVerificationSDK_EventListener.enmResult.SendError);
        }
    }

    /**
     * Entry point for face comparison. It takes no arguments and reads all faces from PublicVals
     * at call time.
     */
    public void FaceVerification_HTTP_SendData(){
        final RequestParams params = FaceVerification_HTTP_GetParams();
        if (params != null) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                public void run() {
                    FaceVerification_HTTP_PostDataCode(params);
                }
            });
        }
    }


    /******************************************************/
    /*            Speaker Verification                    */
    /******************************************************/
    private boolean Speaker_HTTP_SHOW_PROGRESS;
    /**
     * Both buffers are set by Speaker_HTTP_SendData, and both must be non-null for a request to be
     * built.
     */
    private byte[] Speaker_HTTP_VOICE_DDTA1;
    private byte[] Speaker_HTTP_VOICE_DDTA2;
    private String Speaker_HTTP_GetJsoneData(){
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("password",PublicVals.getDynamicPassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonParams.toString();
    }
    /**
     * Sends the two recordings as given, with no AESCrypt step and no data part, and ShowProgress
     * gates the dialog steps. Returns null, with no dialog, when either buffer is null.
     */
    private RequestParams Speaker_HTTP_GetParams(){
        if (Speaker_HTTP_VOICE_DDTA1 == null || Speaker_HTTP_VOICE_DDTA2 == null) {
            return null;
        }

        if (Speaker_HTTP_SHOW_PROGRESS) {
            if (PublicVals.getShowSendDialog()) {
                PublicVals.getSendDataDialog().Show();
                PublicVals.getSendDataDialog().ShowStep1_Recording();
            }
        }
        RequestParams params = new RequestParams();

        if (Speaker_HTTP_SHOW_PROGRESS) {
            if (PublicVals.getShowSendDialog()) {
                PublicVals.getSendDataDialog().ShowStep2_EncodeData();
            }
        }

        // Empty arrays are not rejected here; they are sent as empty parts.
        params.put("sound1", new ByteArrayInputStream(Speaker_HTTP_VOICE_DDTA1), "sound1.wav");
        params.put("sound2", new ByteArrayInputStream(Speaker_HTTP_VOICE_DDTA2), "sound2.wav");
        return params;
    }
    /**
     * Here the failure callbacks raise only the result event, and onSuccess posts its send state
     * before parsing.
     */
    private void Speaker_HTTP_PostDataCode(final RequestParams params){
        try {
            String URL = CHTTPPostURLUtils.getBASE_URL_SpeakerVerify();

            if (Speaker_HTTP_SHOW_PROGRESS) {
                if (PublicVals.getShowSendDialog()) {
                    PublicVals.getSendDataDialog().ShowStep3_SendingData();
                }
            }
            AddHeaders();
            CHTTPPostURLUtils.post(URL, "", params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (PublicVals.getTestMode()) {
                        Toast.makeText(gActivity.getApplicationContext(), "Start Data Send....", Toast.LENGTH_SHORT).show();
                    }
                    CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onStart);
                }
                @Override
                public void onFinish() {
                    if (Speaker_HTTP_SHOW_PROGRESS) {
                        if (PublicVals.getShowSendDialog()) {
                            PublicVals.getSendDataDialog().ShowStep4_GetResult();
                        }
                    }
                    if (PublicVals.getTestMode()) {
                        Toast.makeText(gActivity.getApplicationContext(), "End Data Send....", Toast.LENGTH_SHORT).show();
                    }
                    CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onFinish);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Error is the starting value, kept when no branch below replaces it.
                    IdentityVerificationSDK_EventListener.enmResult retVal = IdentityVerificationSDK_EventListener.enmResult.Error;

                    try {
                        // Posted before parsing, so the listener sees onSuccess before the result,
                        // the reverse of the liveness, MRZ and face order.
                        CallEventSendingData(IdentityVerificationSDK_EventListener.enmSendDataState.onSuccess);
                        // A null reply is reported as Error with its own message instead of
                        // throwing.
                        if (response != null) {
                            PublicVals.setResponseHeaders(headers);
                            if (response.has("additionalheaders")){
                                PublicVals.setResponseAdditionalHeaders(response.getString("additionalheaders"));
                            }

                            // A hasError reply is mapped from its statusCode; the statusMessage is
                            // stored first and kept for every listed code. Example: 453 gives
                            // Speakerfication_Voice1NotClean, while 999 falls to default, which
                            // replaces the message with "Error(999): " followed by the status
                            // text.
                            if (response.getBoolean("hasError") == true) {
                                String statusMessage = response.getString("statusMessage");
                                PublicVals.setGlobalMessage(statusMessage);
                                int statusCode1 = response.getInt("statusCode");
                                switch (statusCode1){
                                    case 452://Sound1 IS EMPTY
                                        retVal = IdentityVerificationSDK_EventListener.enmResult.Speakerfication_Sound1orSound2_IS_EMPTY;
                                        break;
                                    case 453://Sound1 IS NOT CLEAN
                                        retVal = IdentityVerificationSDK_EventListener.enmResult.Speakerfication_Voice1NotClean;
                                        break;

                                    case 501: //FILE_CONVERSION_ERROR
                                        retVal = IdentityVerificationSDK_EventListener.enmResult.Speakerfication_Sound1orSound2_FILE_CONVERSION_ERROR;
                                        break;
                                    case 502: //UNHANDLED_EXCEPTION
                                        retVal = IdentityVerificationSDK_EventListener.enmResult.Speakerfication_UNHANDLED_EXCEPTION;
                                        break;
                                    case 425: //CORE_SERVICES_UNAVAILABLE
                                        retVal = IdentityVerificationSDK_EventListener.enmResult.Speakerfication_CORE_SERVICES_UNAVAILABLE;
                                        break;
                                    case 480: //SOUND_FILE_SIZE_ERROR
                                        retVal = IdentityVerificationSDK_EventListener.enmResult.Speakerfication_SOUND_FILE_SIZE_ERROR;
                                        break;
                                    case 445://Sound1orSound2 LENGTH MORE THAN 60 secs
                                        retVal = IdentityVerificationSDK_EventListener.enmResult.Speakerfication_Sound1orSound2_lENGTH_MORE_THAN_60secs;
                                        break;
                                    case 432: //Sound1orSound2 IS NOT CLEAR
                                        retVal = IdentityVerificationSDK_EventListener.enmResult.Speakerfication_Sound1orSound2_IS_NOT_CLEAR;
                                        break;
                                    case 401: //Sound1orSound2 IS NULL
                                        retVal = IdentityVerificationSDK_EventListener.enmResult.Speakerfication_Sound1orSound2_IS_NULL;
                                        break;

                                    case 201: //Sound1orSound2 HAS PROBLEM IN TRIMMING
                                        retVal = IdentityVerificationSDK_EventListener.enmResult.Speakerfication_Sound1orSound2_HAS_PROBLEM_IN_TRIMING;
                                        break;
                                    case 202: //Sound1orSound2 LENGTH LESS THAN 3 secs
                                        retVal = IdentityVerificationSDK_EventListener.enmResult.Speakerfication_Sound1orSound2_lENGTH_LESS_THAN_3secs;
                                        break;
                                    case 203: //Sound1orSound2 HAS AN ENERGY LESS THAN NEEDED
                                        retVal = IdentityVerificationSDK_EventListener.enmResult.Speakerfication_Sound1orSound2_HAS_AN_ENERGY_LESS_THAN_WE_NEED;
                                        break;

                                    default:
                                        PublicVals.setGlobalMessage("Error(" + String.valueOf(statusCode1) + "): " + statusMessage );
                                        retVal = IdentityVerificationSDK_EventListener.enmResult.Error;
                                        break;
                                }
                            } else {
                                // A successful reply carries data.resultIndex, mapped from 0 to 3,
                                // and the global message is cleared. Example: 2 gives the
                                // PROBABLY_BELONG result; 7 gives Error with an unsupported-index
                                // message.
                                int resultIndex = response.getJSONObject("data").getInt("resultIndex");
                                PublicVals.setGlobalMessage("");
                                switch (resultIndex) {
                                    case 0:
                                        retVal = IdentityVerificationSDK_EventListener.enmResult.Speakerfication_TWO_VOICES_DO_NOT_BELONG_TO_THE_SAME_PERSON;
                                        break;
                                    case 1:
                                        retVal = IdentityVerificationSDK_EventListener.enmResult.Speakerfication_TWO_VOICES_BELONG_TO_THE_SAME_PERSON;
                                        break;
                                    case 2:
                                        retVal = IdentityVerificationSDK_EventListener.enmResult.Speakerfication_TWO_VOICES_PROBABLY_BELONG_TO_THE_SAME_PERSON;
                                        break;
                                    case 3:
                                        retVal = IdentityVerificationSDK_EventListener.enmResult.Speakerfication_TWO_VOICES_PROBABLY_BELONG_DO_NOT_TO_THE_SAME_PERSON;
                                        break;
                                    default:
                                        PublicVals.setGlobalMessage("Speaker Verification resultIndex(" + String.valueOf(resultIndex) + ") is not supported");
                                        retVal = IdentityVerificationSDK_EventListener.enmResult.Error;
                                        break;
                                }
                            }
                        } else {
                            PublicVals.setGlobalMessage("Speaker Verification Jsone Result is NULL!!!");
                            retVal = IdentityVerificationSDK_EventListener.enmResult.Error;
                        }
                        // Called once on every path that reaches here without an exception.
                        CallEvent(retVal);
                    } catch (JSONException e) {
                        // Missing keys such as hasError, statusCode or data.resultIndex end here
                        // as Error, after onSuccess has already been posted.
                        PublicVals.setGlobalMessage("Speaker Verification Error " + e.getMessage());
                        retVal = IdentityVerificationSDK_EventListener.enmResult.Error;
                        CallEvent(retVal);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    PublicVals.setResponseHeaders(headers);

                    String serr = "";
                    if (errorResponse == null){
                        serr = "Time out...";
                    } else{
                        try {
                            serr = "JstatusCode:"+errorResponse.getString("statusCode")+"\nstatusMessage:"+errorResponse.getString("statusMessage");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    PublicVals.setGlobalMessage(serr);
                    // A null body gives TimeOut and any JSON body gives SendError, the same
                    // results as the other checks.
                    CallEvent(errorResponse == null ? IdentityVerificationSDK_EventListener.enmResult.TimeOut : IdentityVerificationSDK_EventListener.enmResult.SendError);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    PublicVals.setResponseHeaders(headers);
                    PublicVals.setGlobalMessage("Speaker Error Sending Data!!!\n"+"statusCode:"+String.valueOf(statusCode)+"\n"+ responseString +"\n"+throwable.getMessage());
                    CallEvent(IdentityVerificationSDK_EventListener.enmResult.SendError);
                }

            });
        } catch (Exception e){
            e.printStackTrace();
            PublicVals.setGlobalMessage(e.getMessage());
            // Exceptions raised while starting the request are reported as SendError, like the
            // failure callbacks.
            CallEvent(IdentityVerificationSDK_EventListener.enmResult.SendError);
        }
    }

    /**
     * Entry point for speaker comparison. It stores the flag and both buffers in fields that the
     * later callbacks read, then queues the post on the main thread when both buffers exist.
     */
    public void Speaker_HTTP_SendData(boolean ShowProgress, byte[] aVoiceData1, byte[] aVoiceData2){
        Speaker_HTTP_SHOW_PROGRESS = ShowProgress;
        Speaker_HTTP_VOICE_DDTA1 = aVoiceData1;
        Speaker_HTTP_VOICE_DDTA2 = aVoiceData2;
        final RequestParams params = Speaker_HTTP_GetParams();
        if (params != null) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                public void run() {
                    Speaker_HTTP_PostDataCode(params);
                }
            });
        }

    }


}
