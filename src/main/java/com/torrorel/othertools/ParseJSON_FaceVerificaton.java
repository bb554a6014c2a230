/*
 * Turns a face-matching server response into an enmResult and a user-facing message. Either
 * constructor can be used: one takes a parsed JSONObject, the other takes raw text. Raw text that
 * lacks "statusCode" is first run through AESCrypt.DeCodeData. InitVals copies the status fields
 * and the "data" section into fields, and it sets IsInitedVal only when every read succeeds.
 * ProcessResult then maps resultIndex to an enmResult and publishes a matching message through
 * PublicVals.setGlobalMessage.
 */
package com.torrorel.othertools;

import com.torrorel.sdk.IdentityVerificationSDK_EventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseJSON_FaceVerificaton {
    private int statusCode;
    private String statusMessage;
    private boolean hasError;

    private int resultIndex;
    private String resultMessage;
    private int similarPercent;

    private boolean IsInitedVal = false;


    /**
     * A null object skips all reads and leaves IsInitedVal false, so ProcessResult reports Fail.
     */
    public ParseJSON_FaceVerificaton(JSONObject jsonData){
        IsInitedVal = false;
        InitVals(jsonData);
    }

    public ParseJSON_FaceVerificaton(String jsonString){
        IsInitedVal = false;
        try {
            JSONObject jsonData;
            // Plain responses contain "statusCode"; anything else is encrypted
            int i = jsonString.lastIndexOf("statusCode");
            if (i < 0)
                jsonString = AESCrypt.DeCodeData(jsonString);

            // If the text is not valid JSON, the exception is caught below and InitVals never
            // runs. statusCode then stays 0 and statusMessage stays null, so ProcessResult reports
            // Fail with the message "Error (0): null".
            jsonData = new JSONObject(jsonString);
            InitVals(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void InitVals(JSONObject jsonData){

        IsInitedVal = false;
        if (jsonData != null) {
            try {
                // Defaults are reset before reading, so a missing key yields 0, "" and true rather
                // than a stale value. A key that is present with the wrong type throws, which
                // leaves IsInitedVal false.
                statusCode = 0;
                statusMessage = "";
                hasError = true;
                if (!jsonData.isNull("statusCode"))
                    statusCode = jsonData.getInt("statusCode");
                if (!jsonData.isNull("statusMessage"))
                    statusMessage = jsonData.getString("statusMessage");
                if (!jsonData.isNull("hasError"))
                    hasError = jsonData.getBoolean("hasError");

                // resultIndex defaults to -1, so a response without "data" or without
                // "resultIndex" maps to FaceMatching_FaceNotFound1 rather than to Error.
                resultIndex = -1;
                resultMessage = "";
                similarPercent = 0;

                JSONObject dataJson = null;
                if (!jsonData.isNull("data"))
                    dataJson = jsonData.getJSONObject("data");

                if (dataJson != null) {
                    if (!dataJson.isNull("resultIndex"))
                        resultIndex = dataJson.getInt("resultIndex");
                    if (!dataJson.isNull("resultMessage"))
                        resultMessage = dataJson.getString("resultMessage");
                    if (!dataJson.isNull("similarPercent"))
                        similarPercent = dataJson.getInt("similarPercent");
                }

                // Set only after every read has succeeded. ProcessJSON returns this flag, so it
                // alone decides between the resultIndex mapping and the Fail path.
                IsInitedVal = true;
            } catch (JSONException e) {
                IsInitedVal = false;
                e.printStackTrace();
            }
        }

    }

    private boolean ProcessJSON(){
        return IsInitedVal;

    }


    private IdentityVerificationSDK_EventListener.enmResult ProcessJSON_FaceVerification(){
        // Both branches overwrite this initial Error, so the default case of the switch is the
        // only way Error comes out.
        IdentityVerificationSDK_EventListener.enmResult retVal = IdentityVerificationSDK_EventListener.enmResult.Error;
        if (ProcessJSON()){
            String strMsg="";
            retVal = IdentityVerificationSDK_EventListener.enmResult.NotSet;

            // Mapped indices run from -2 to 3. For example, resultIndex 1 gives
            // FaceMatching_BelongSamePerson, while resultIndex 7 falls to default and gives Error
            // with "Fail!!!". Index 0 here yields Success, whereas the combined liveness parser
            // maps it to FaceMatching_VerifySuccess.
            switch (resultIndex)
            {
                case -2:
                    strMsg = "The face was not found in the second photo.";
                    retVal = IdentityVerificationSDK_EventListener.enmResult.FaceMatching_FaceNotFound2;
                    break;

                case -1:
                    strMsg = "The face was not found in the first photo.";
                    retVal = IdentityVerificationSDK_EventListener.enmResult.FaceMatching_FaceNotFound1;
                    break;

                case 0: // "2 faces belong to the same person."
                    strMsg = "2 faces belong to the same person.";
                    retVal = IdentityVerificationSDK_EventListener.enmResult.Success;
                    break;

                case 1: // "2 faces belong to the same person probabely."
                    strMsg = "2 faces belong to the same person probabely.";
                    retVal = IdentityVerificationSDK_EventListener.enmResult.FaceMatching_BelongSamePerson;
                    break;

                case 2: // "2 faces belong to the different people probabely."
                    strMsg = "2 faces belong to the different people probabely.";
                    retVal = IdentityVerificationSDK_EventListener.enmResult.FaceMatching_BelongDifferentPerson;
                    break;

                case 3: // "2 faces belong to the different people."
                    strMsg = "2 faces belong to the different people.";
                    retVal = IdentityVerificationSDK_EventListener.enmResult.FaceMatching_NotVERIFY;
                    break;

                default:
                    strMsg = "Fail!!!";
                    retVal = IdentityVerificationSDK_EventListener.enmResult.Error;
                    break;
            }

            PublicVals.setGlobalMessage(strMsg);
        }
        else{
            // Reached when parsing did not complete. statusCode and statusMessage hold whatever
            // was read before the failure, or else their reset defaults.
            String strMsg = "Error (" + String.valueOf(statusCode) + "): " + statusMessage;
            PublicVals.setGlobalMessage(strMsg);
            retVal = IdentityVerificationSDK_EventListener.enmResult.Fail;
        }
        return retVal;
    }

    public IdentityVerificationSDK_EventListener.enmResult ProcessResult() {
        return ProcessJSON_FaceVerification();
    }
}
