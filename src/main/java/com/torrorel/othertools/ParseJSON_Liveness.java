/*
 * Parses a combined verification response that may carry liveness, face-verification and
 * speaker-verification sections, and reduces them to one enmResult plus a message. Construction
 * parses the text, passing it through AESCrypt.DeCodeData when it lacks "statusCode", and resets
 * the status fields. It then records which sections are present in the Has* flags and builds
 * liveness and faceVerification inner objects for the first two. ProcessResult runs a processor
 * for each section present, and each processor publishes a message through
 * PublicVals.setGlobalMessage. It then checks the sections in the order liveness, face, speaker
 * and returns the first result that is not that section's success value, falling back to
 * statusCode and hasError when no section is present.
 */
package com.torrorel.othertools;

import com.torrorel.sdk.IdentityVerificationSDK_EventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseJSON_Liveness {
    private int statusCode;
    private String statusMessage;
    private boolean hasError;
    private String requestId;

    /**
     * Presence flags set in InitVals. ProcessResult uses them both to choose which processors run
     * and to pick the combination branch that decides the result.
     */
    private boolean Hasliveness;
    private boolean HasfaceVerification;
    private boolean HasspeakerVerification;
    /**
     * Null when the response has no liveness section.
     */
    private liveness Liveness;
    private faceVerification FaceVerification;


    /**
     * True only after InitVals has read every field without a JSONException. The per-section
     * processors check it through ProcessJSON.
     */
    private boolean IsInitedVal = false;


    public ParseJSON_Liveness(JSONObject jsonData){
        IsInitedVal = false;
        InitVals(jsonData);
    }

    public ParseJSON_Liveness(String jsonString){
        IsInitedVal = false;
        try {
            JSONObject jsonData;
            // The decoded text is kept apart from the input so that the input can still be parsed
            // if decoding gives nothing.
            String decodedString = jsonString;
            // Plain responses contain "statusCode"; anything else is encrypted
            int i = jsonString.lastIndexOf("statusCode");
            if (i < 0)
                decodedString = AESCrypt.DeCodeData(jsonString);

            // If decoding yields an empty string, the original input is parsed instead.
            if (decodedString.length()>0) {
                jsonData = new JSONObject(decodedString);
                InitVals(jsonData);
            }else {
                jsonData = new JSONObject(jsonString);
                InitVals(jsonData);
            }
        } catch (JSONException e) {
            // On a JSON parse error InitVals is skipped and all Has* flags stay false.
            // ProcessResult then takes its final fallback branch with statusCode 0 and returns
            // Error with the message "Error(0): null".
            e.printStackTrace();
        }
    }


    private void InitVals(JSONObject jsonData){
        IsInitedVal = false;
        if (jsonData != null) {
            try {
                // Status fields are reset before reading, so missing keys give 0, "", true and ""
                // instead of values left over from an earlier call.
                statusCode = 0;
                statusMessage = "";
                hasError = true;
                requestId = "";
                if (!jsonData.isNull("statusCode"))
                    statusCode = jsonData.getInt("statusCode");
                if (!jsonData.isNull("statusMessage"))
                    statusMessage = jsonData.getString("statusMessage");
                if (!jsonData.isNull("hasError"))
                    hasError = jsonData.getBoolean("hasError");
                if (!jsonData.isNull("requestId"))
                    requestId = jsonData.getString("requestId");

                JSONObject dataJson = null;
                if (!jsonData.isNull("data")){
                    // The "data" value is read as a string and reparsed into dataJson, while the
                    // presence flags read it again as an object. The section objects below are
                    // built from dataJson.
                    String jsonString=jsonData.getString("data");
                    dataJson = new JSONObject(jsonString);
                    // A section counts as present only when its key exists and is not JSON null.
                    Hasliveness = !jsonData.getJSONObject("data").isNull("liveness");
                    HasfaceVerification = !jsonData.getJSONObject("data").isNull("faceVerification");
                    HasspeakerVerification = !jsonData.getJSONObject("data").isNull("speakerVerification");

                }else {
                    Hasliveness= false;
                    HasfaceVerification=false;
                    HasspeakerVerification=false;
                }


                if (Hasliveness) {
                    // getJSONObject throws if the liveness value is not an object. That lands in
                    // the catch with IsInitedVal false while Hasliveness stays true, so
                    // ProcessJSON_Liveness then reports Fail with the status message.
                    Liveness = new liveness(dataJson.getJSONObject("liveness"));
                }else {
                    Liveness = null;
                }
                if (HasfaceVerification) {
                    FaceVerification = new faceVerification(dataJson.getJSONObject("faceVerification"));
                }else {
                    FaceVerification = null;
                }
                // Reaching this line means that each section object whose flag is set was built.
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

    /**
     * Returns Success for a real face, Spoof when isSpoof is true, and Fail when parsing did not
     * complete. The message is published in every case.
     */
    private IdentityVerificationSDK_EventListener.enmResult ProcessJSON_Liveness(){
        IdentityVerificationSDK_EventListener.enmResult retVal = IdentityVerificationSDK_EventListener.enmResult.Fail;
        String strMsg="";
        if (ProcessJSON()){
            // isSpoof defaults to true in the liveness class, so a liveness section without
            // "isSpoof" is reported as Spoof.
            if (! Liveness.isSpoof){
                strMsg = "*** Real ***";
                retVal = IdentityVerificationSDK_EventListener.enmResult.Success;
            }
            else{
                strMsg = "!!! Spoof !!!";
                retVal = IdentityVerificationSDK_EventListener.enmResult.Spoof;
            }
        }
        else{
            strMsg = "Error (" + String.valueOf(statusCode) + "): " + statusMessage;
            retVal = IdentityVerificationSDK_EventListener.enmResult.Fail;
        }

        PublicVals.setGlobalMessage(strMsg);
        return retVal;
    }
    private IdentityVerificationSDK_EventListener.enmResult ProcessJSON_FaceVerification(){
        // Both branches overwrite this initial Error, so Error never leaves this method.
        IdentityVerificationSDK_EventListener.enmResult retVal = IdentityVerificationSDK_EventListener.enmResult.Error;
        String strMsg="";
        if (ProcessJSON()){
            retVal = IdentityVerificationSDK_EventListener.enmResult.Fail;

            // Index 0 maps to FaceMatching_VerifySuccess, the value ProcessResult treats as face
            // success. The faceVerification default of -10, or any index outside -2..3, yields
            // Fail with an empty message.
            switch (FaceVerification.resultIndex)
            {
                case -2: // "The face was not found in the second photo."
                    strMsg = "The face was not found in the second photo.";
                    retVal = IdentityVerificationSDK_EventListener.enmResult.FaceMatching_FaceNotFound2;
                    break;

                case -1: // "The face was not found in the first photo."
                    strMsg = "The face was not found in the first photo.";
                    retVal = IdentityVerificationSDK_EventListener.enmResult.FaceMatching_FaceNotFound1;
                    break;

                case 0: // "2 faces belong to the same person."
                    strMsg = "2 faces belong to the same person.";
                    retVal = IdentityVerificationSDK_EventListener.enmResult.FaceMatching_VerifySuccess;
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
                    strMsg = "";
                    retVal = IdentityVerificationSDK_EventListener.enmResult.Fail;
                    break;
            }
            PublicVals.setGlobalMessage(strMsg);
        }
        else{
            strMsg = "Error (" + String.valueOf(statusCode) + "): " + statusMessage;
            PublicVals.setGlobalMessage(strMsg);
            retVal = IdentityVerificationSDK_EventListener.enmResult.Fail;
        }
        return retVal;
    }
    private IdentityVerificationSDK_EventListener.enmResult ProcessJSON_SpeackerVerification(){
        IdentityVerificationSDK_EventListener.enmResult retVal = IdentityVerificationSDK_EventListener.enmResult.Fail;
        String strMsg="";
        if (ProcessJSON()){


        }
        else{
            strMsg = "Error (" + String.valueOf(statusCode) + "): " + statusMessage;
            PublicVals.setGlobalMessage(strMsg);
            retVal = IdentityVerificationSDK_EventListener.enmResult.Fail;
        }

        PublicVals.setGlobalMessage(strMsg);
        return retVal;
    }

    /**
     * Each NotSet holds until its section's processor runs. The branches below compare only the
     * results of sections that are present, so NotSet never reaches a comparison.
     */
    public IdentityVerificationSDK_EventListener.enmResult ProcessResult() {
        IdentityVerificationSDK_EventListener.enmResult livenessRet = IdentityVerificationSDK_EventListener.enmResult.NotSet;
        IdentityVerificationSDK_EventListener.enmResult faceVerificationRet = IdentityVerificationSDK_EventListener.enmResult.NotSet;
        IdentityVerificationSDK_EventListener.enmResult speackerRet = IdentityVerificationSDK_EventListener.enmResult.NotSet;

        // Processors run in liveness, face, speaker order, and each one calls
        // PublicVals.setGlobalMessage. The published message therefore comes from the last
        // processor run, not necessarily from the section whose result is returned.
        if (Hasliveness){
            livenessRet = ProcessJSON_Liveness();
        }
        if (HasfaceVerification){
            faceVerificationRet = ProcessJSON_FaceVerification();
        }

        if (HasspeakerVerification){
            speackerRet = ProcessJSON_SpeackerVerification();
        }

        // Sections are checked in a fixed priority and the first one that fails wins. For example,
        // liveness Success with face index 2 returns FaceMatching_BelongDifferentPerson without
        // looking at the speaker result.
        if (Hasliveness && HasfaceVerification && HasspeakerVerification){
            if (livenessRet != IdentityVerificationSDK_EventListener.enmResult.Success)
                return livenessRet;
            else // Liveness OK
            {
                if (faceVerificationRet!=IdentityVerificationSDK_EventListener.enmResult.FaceMatching_VerifySuccess)
                    return faceVerificationRet;
                else{
                    if (speackerRet!=IdentityVerificationSDK_EventListener.enmResult.Success)
                        return speackerRet;
                    else
                        return IdentityVerificationSDK_EventListener.enmResult.Success;
                }
            }
        }
        else if (Hasliveness && HasfaceVerification){
            if (livenessRet != IdentityVerificationSDK_EventListener.enmResult.Success)
                return livenessRet;
            else // Liveness OK
            {
                if (faceVerificationRet!=IdentityVerificationSDK_EventListener.enmResult.FaceMatching_VerifySuccess)
                    return faceVerificationRet;
                else{
                    return IdentityVerificationSDK_EventListener.enmResult.Success;
                }
            }
        }
        else if (Hasliveness && HasspeakerVerification){
            if (livenessRet != IdentityVerificationSDK_EventListener.enmResult.Success)
                return livenessRet;
            else // Liveness OK
            {
                if (speackerRet!=IdentityVerificationSDK_EventListener.enmResult.Success)
                    return speackerRet;
                else{
                    return IdentityVerificationSDK_EventListener.enmResult.Success;
                }
            }
        }
        else if (HasfaceVerification && HasspeakerVerification){
            if (faceVerificationRet != IdentityVerificationSDK_EventListener.enmResult.FaceMatching_VerifySuccess)
                return faceVerificationRet;
            else // Face verification OK
            {
                if (speackerRet!=IdentityVerificationSDK_EventListener.enmResult.Success)
                    return speackerRet;
                else{
                    return IdentityVerificationSDK_EventListener.enmResult.Success;
                }
            }
        }
        else if (Hasliveness){
            if (livenessRet != IdentityVerificationSDK_EventListener.enmResult.Success)
                return livenessRet;
            else // Liveness OK
            {
                return IdentityVerificationSDK_EventListener.enmResult.Success;
            }
        }
        else if (HasfaceVerification){
            if (faceVerificationRet != IdentityVerificationSDK_EventListener.enmResult.FaceMatching_VerifySuccess)
                return faceVerificationRet;
            else // Face verification OK
            {
                return IdentityVerificationSDK_EventListener.enmResult.Success;
            }
        }
        else if (HasspeakerVerification){
            if (speackerRet != IdentityVerificationSDK_EventListener.enmResult.Success)
                return speackerRet;
            else // Speaker verification OK
            {
                return IdentityVerificationSDK_EventListener.enmResult.Success;
            }
        }
        else
        {
            // Reached when no section is present, which includes a failed parse before the flags
            // were set. For example, statusCode 200 with hasError false returns Success and "OK",
            // 201 returns Fail, and 500 returns Error with the server's statusMessage.
            String strMsg="";
            IdentityVerificationSDK_EventListener.enmResult tmpRet = IdentityVerificationSDK_EventListener.enmResult.Error;

            if (statusCode==200) {
                if (hasError) {
                    tmpRet = IdentityVerificationSDK_EventListener.enmResult.Error;
                    strMsg = "known error!!!";
                }
                else{
                    tmpRet = IdentityVerificationSDK_EventListener.enmResult.Success;
                    strMsg = "OK";
                }
            }
            else{
                if (statusCode==201){
                    tmpRet = IdentityVerificationSDK_EventListener.enmResult.Fail;
                    strMsg = "Error(201): Not authenticated user";

                }
                else {
                    tmpRet = IdentityVerificationSDK_EventListener.enmResult.Error;
                    strMsg = "Error(" + String.valueOf(statusCode) + "): " + statusMessage;
                }
            }

            PublicVals.setGlobalMessage(strMsg);
            return tmpRet;
        }
    }

    /**
     * Holds the liveness section. isSpoof starts true and the other flags start false, so only
     * keys that are present and non-null change them.
     */
    public class liveness {
        public boolean isFaceFound = false;
        public boolean isSpoof = true;
        public boolean isDASpoof = false;
        public boolean isIQAJSpoof = false;
        public boolean isIQAPSpoof = false;
        public boolean isPrinted = false;
        public double scoreDA = 0;

        /**
         * A key of the wrong type throws, and the exception propagates to the catch in InitVals.
         */
        liveness(JSONObject jsonData) throws JSONException {
            if (jsonData != null) {
                if (!jsonData.isNull("isFaceFound"))
                    isFaceFound = jsonData.getBoolean("isFaceFound");
                if (!jsonData.isNull("isSpoof"))
                    isSpoof = jsonData.getBoolean("isSpoof");
                if (!jsonData.isNull("isDASpoof"))
                    isDASpoof = jsonData.getBoolean("isDASpoof");
                if (!jsonData.isNull("isIQAJSpoof"))
                    isIQAJSpoof = jsonData.getBoolean("isIQAJSpoof");
                if (!jsonData.isNull("isIQAPSpoof"))
                    isIQAPSpoof = jsonData.getBoolean("isIQAPSpoof");
                if (!jsonData.isNull("isPrinted"))
                    isPrinted = jsonData.getBoolean("isPrinted");
                if (!jsonData.isNull("scoreDA"))
                    scoreDA = jsonData.getDouble("scoreDA");
            }
        }
    }

    /**
     * resultIndex and similarPercent start at -10, outside the -2..3 range that
     * ProcessJSON_FaceVerification maps. A section without "resultIndex" therefore ends in that
     * method's default case.
     */
    class faceVerification {

        int resultIndex = -10;
        String resultMessage="";
        int similarPercent = -10;

        faceVerification(JSONObject jsonData) throws JSONException {
            if (jsonData != null) {
                if (!jsonData.isNull("resultIndex"))
                    resultIndex = jsonData.getInt("resultIndex");
                if (!jsonData.isNull("resultMessage"))
                    resultMessage = jsonData.getString("resultMessage");
                if (!jsonData.isNull("similarPercent"))
                    similarPercent = jsonData.getInt("similarPercent");
            }
        }

    }
}
