/*
 * Fetches a sentence from the server and stores its id and text in one of two slots in PublicVals.
 * Each fetch clears its slot, encrypts a {"language":"en"} body with AESCrypt, and posts it as the
 * form field "data". The call returns at once, and the handler fills the slot when the reply
 * arrives. The reply's "data" field is decrypted and parsed, and only a reply with hasError false
 * and statusCode 200 fills the slot. Failures go to PublicVals' global message or the stack trace
 * and leave the slot empty, so callers must read the slot later, not right after the call.
 */
package com.torrorel.detect_voice;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torrorel.othertools.AESCrypt;
import com.torrorel.othertools.CHTTPPostURLUtils;
import com.torrorel.othertools.PublicVals;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolsVoice {

    /**
     * Resets the shared sentence state and, only when the active-fetch flag is set, starts a fetch
     * into slot 1; slot 2 is never fetched from here.
     */
    public static void GetSentence_Code(Context pContext) {
        PublicVals.InitSentenceBodyState();

        if (PublicVals.getActiveGetSent())
            GetSentence_CodeLocal1(pContext);

    }

    public static void GetSentence_CodeLocal1(Context pContext) {
        try {

            // Cleared first so a reader never sees the previous sentence while this request is
            // pending, nor after it fails.
            PublicVals.setSentenceBody1("","");

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("language", "en");
            String EncJSON = AESCrypt.getEncryptJSONData(jsonParams);


            RequestParams params = new RequestParams();
            // The server receives only the encrypted JSON, under the single form field "data".
            params.put("data", EncJSON);

            String sentenceUrl = CHTTPPostURLUtils.getBASE_URL_GetSentence();

            // Asynchronous: the callbacks below run after this method has returned.
            CHTTPPostURLUtils.post(sentenceUrl, "", params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Both fields are required; if either is missing, getString throws
                        // JSONException, which is caught below and leaves slot 1 empty.
                        String EncData = response.getString("data");
                        String EncsysID = response.getString("sysID");

                        String DecData = AESCrypt.DeCodeData(EncData);
                        AESCrypt.DeCodeData(EncsysID);

                        // A null or empty decryption, or the literal text null in any letter case,
                        // counts as no sentence and keeps the slot empty.
                        if (DecData == null
                                || DecData.length() == 0
                                || DecData.toLowerCase().compareTo("null") == 0) {
                            PublicVals.setSentenceBody1("","");
                        } else {
                            JSONObject jsonData = new JSONObject(DecData);

                            // Both checks must pass; for example hasError false with statusCode
                            // 404 goes to the else branch and only sets the global message.
                            if ((jsonData.getBoolean("hasError") != true)
                                    && (jsonData.getInt("statusCode") == 200)) {

                                JSONObject jsonsentences = jsonData.getJSONObject("data");

                                String senid = jsonsentences.getString("Id");
                                String sentence = jsonsentences.getString("SentenceBody");

                                // Id and SentenceBody are stored in one call, so a reader gets a
                                // matching pair.
                                PublicVals.setSentenceBody1(senid, sentence);
                            } else {
                                PublicVals.setGlobalMessage("!!!!!!!!!!!!!! GetSentence HasError(" + String.valueOf(jsonData.getInt("statusCode")) + "):" + jsonData.getString("statusMessage") + "  !!!!!!!!!!!!!!");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
                    // Network or HTTP failure: the slot stays empty from the reset above and only
                    // the status code is reported.
                    PublicVals.setGlobalMessage("GetSentence Errore !!!!!!!" + "\n" + "statusCode: " + String.valueOf(statusCode));
                }

                @Override
                public void onFinish() {

                }
            });



        } catch (Exception ErrMsg) {
            // Catches failures while building or sending the request, before any callback exists;
            // the slot then stays empty.
            ErrMsg.printStackTrace();
        }
    }

    /**
     * Same request and parsing as GetSentence_CodeLocal1, but writes slot 2, so the two slots can
     * be filled by separate requests without overwriting each other.
     */
    public static void GetSentence_CodeLocal2(Context pContext) {
        try {

            PublicVals.setSentenceBody2("","");

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("language", "en");
            String EncJSON = AESCrypt.getEncryptJSONData(jsonParams);


            RequestParams params = new RequestParams();
            params.put("data", EncJSON);

            String sentenceUrl = CHTTPPostURLUtils.getBASE_URL_GetSentence();

            CHTTPPostURLUtils.post(sentenceUrl, "", params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        String EncData = response.getString("data");
                        String EncsysID = response.getString("sysID");

                        String DecData = AESCrypt.DeCodeData(EncData);
                        AESCrypt.DeCodeData(EncsysID);

                        if (DecData == null
                                || DecData.length() == 0
                                || DecData.toLowerCase().compareTo("null") == 0) {
                            PublicVals.setSentenceBody2("","");
                        } else {
                            JSONObject jsonData = new JSONObject(DecData);

                            if ((jsonData.getBoolean("hasError") != true)
                                    && (jsonData.getInt("statusCode") == 200)) {

                                JSONObject jsonsentences = jsonData.getJSONObject("data");

                                String senid = jsonsentences.getString("Id");
                                String sentence = jsonsentences.getString("SentenceBody");

                                PublicVals.setSentenceBody2(senid, sentence);
                            } else {
                                PublicVals.setGlobalMessage("!!!!!!!!!!!!!! GetSentence HasError(" + String.valueOf(jsonData.getInt("statusCode")) + "):" + jsonData.getString("statusMessage") + "  !!!!!!!!!!!!!!");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
                    PublicVals.setGlobalMessage("GetSentence Errore !!!!!!!" + "\n" + "statusCode: " + String.valueOf(statusCode));
                }

                @Override
                public void onFinish() {

                }
            });



        } catch (Exception ErrMsg) {
            ErrMsg.printStackTrace();
        }
    }


}
