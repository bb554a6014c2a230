/*
 * Builds endpoint URLs by appending fixed path names to the base URL held in PublicVals, and sends
 * GET or POST requests through one shared AsyncHttpClient. Each request helper first resets that
 * client's timeouts, then passes the params and response handler to it, so results arrive through
 * the handler, not as return values. Because the client is static, its timeout settings apply to
 * every caller at once.
 */
package com.torrorel.othertools;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class CHTTPPostURLUtils {
    /**
     * Relative endpoint paths; each is appended straight after a base URL, so the base must end
     * with a slash.
     */
    public static final String cBASE_URL_RegisterUser = "registerUser";
    public static final String cBASE_URL_GetSentence_Code = "Sentences";
    public static final String cBASE_URL_MRZ = "scanmrz";
    public static final String cBaseURL = "https://api.faceservice.example/api/";
    public static final String cBASE_URL_FaceVerify = "verifyFaces";
    public static final String cBASE_URL_SendVideo_Code = "checkingSpoof";
    public static final String cBASE_URL_SendVideo = "CheckSpoof";
    public static final String cBASE_URL_SpeakerVerify = "VoiceVerification";

    /**
     * 50 000 ms, used as both the connect and the response timeout.
     */
    private static final int cMaxTimeOut = (1000*50);
    private static  AsyncHttpClient client = new AsyncHttpClient();

    private static void InitTimeouts(final String strURL) {
        client.setConnectTimeout(cMaxTimeOut);
        client.setResponseTimeout(cMaxTimeOut);
    }

    public static  String getBASE_URL_GetSentence()
    {
        return getAbsoluteUrl(PublicVals.getBaseURL() , cBASE_URL_GetSentence_Code);
    }

    /**
     * Picks one of two fixed speech-recognition hosts by language and ignores the base URL in
     * PublicVals.
     */
    public static String getBASE_URL_ASR(boolean French)
    {
        if (French)
            return "https://asrfr.voiceservice.example/api/" + "asr";
        else
            return "https://asren.voiceservice.example/api/" + "asr";
    }

    public static String getBASE_URL_MRZ()
    {
        return getAbsoluteUrl(PublicVals.getBaseURL() , cBASE_URL_MRZ);
    }
    public static String getBASE_URL_RegisterUser()
    {
        return getAbsoluteUrl(PublicVals.getBaseURL(),cBASE_URL_RegisterUser);
    }
    public static AsyncHttpClient getClient() {
        return client;
    }

    public static String getBASE_URL_FaceVerify()
    {
        return getAbsoluteUrl(PublicVals.getBaseURL() , cBASE_URL_FaceVerify);
    }

    public static String getBASE_URL_SendVideo()
    {
        // Uses the "checkingSpoof" path from cBASE_URL_SendVideo_Code, not the value of
        // cBASE_URL_SendVideo.
        return getAbsoluteUrl(PublicVals.getBaseURL() , cBASE_URL_SendVideo_Code);
    }
    public static String getBASE_URL_SpeakerVerify()
    {
        // Fixed host instead of PublicVals.getBaseURL, so changing the configured base URL does
        // not move this endpoint.
        return "https://api.faceservice.example/" + cBASE_URL_SpeakerVerify;
    }

    /**
     * Plain concatenation with no slash handling: a base ending in "/api/" plus "scanmrz" gives
     * ".../api/scanmrz", while a base with no trailing slash would run the two parts together.
     */
    private static String getAbsoluteUrl(final String strBaseURL , final String relativeUrl) {
        return strBaseURL + relativeUrl;
    }
    public static void get(final String strBaseURL,final String BaseAPIURL, final RequestParams params, final AsyncHttpResponseHandler responseHandler) {
        String strURL = getAbsoluteUrl(strBaseURL,BaseAPIURL);
        InitTimeouts(strURL);
        client.get(getAbsoluteUrl(strBaseURL,BaseAPIURL), params, responseHandler);
    }

    /**
     * Takes a complete URL as is, which fits the full URLs returned by getBASE_URL_ASR and
     * getBASE_URL_SpeakerVerify.
     */
    public static void getByUrl(final String Strurl, final RequestParams params, final AsyncHttpResponseHandler responseHandler) {
        InitTimeouts(Strurl);
        client.get(Strurl, params, responseHandler);
    }

    public static void post(final String strBaseURL,final String BaseAPIURL, final RequestParams params, final AsyncHttpResponseHandler responseHandler) {
        String strURL = getAbsoluteUrl(strBaseURL,BaseAPIURL);
        InitTimeouts(strURL);
        client.post(getAbsoluteUrl(strBaseURL,BaseAPIURL), params, responseHandler);
    }

    public static void postByUrl(final String Strurl,final RequestParams params, final AsyncHttpResponseHandler responseHandler) {
        InitTimeouts(Strurl);
        client.post(Strurl, params, responseHandler);
    }
}
