/*
 * Parses an MRZ server response into status fields plus a header (type, type label, text, box) and
 * a fields object taken from "data". As in the other parsers, raw text without "statusCode" goes
 * through AESCrypt.DeCodeData, and InitVals sets IsInitedVal only if every read succeeds.
 * ProcessJSON_mrz turns that flag and hasError into mrzSuccess, mrzError or Fail. Every getter
 * calls it first and returns its field only on mrzSuccess, otherwise null or an empty string, and
 * on the failure paths each call republishes the error message through
 * PublicVals.setGlobalMessage.
 */
package com.torrorel.othertools;

import com.torrorel.sdk.IdentityVerificationSDK_EventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseJSON_MRZ {

    private int statusCode;
    private String statusMessage;
    private boolean hasError;


    private String header_type;
    private String header_type_label;
    private String header_text;
    /**
     * Stays null on success when the header has no "box", so getMRZ_BoxRect can return null even
     * on mrzSuccess.
     */
    private JSONObject header_box = null;
    private JSONObject data_fields = null;


    private boolean IsInitedVal = false;


    public ParseJSON_MRZ(JSONObject jsonData){
        IsInitedVal = false;
        InitVals(jsonData);
    }

    public ParseJSON_MRZ(String jsonString){
        IsInitedVal = false;
        try {
            JSONObject jsonData;
            // Plain responses contain "statusCode"; anything else is encrypted
            int i = jsonString.lastIndexOf("statusCode");
            if (i < 0)
                jsonString = AESCrypt.DeCodeData(jsonString);

            // A parse error is caught below and leaves IsInitedVal false. Every getter then
            // returns null or "", and ProcessResult gives Fail with "Error (0): null".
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
                statusCode = 0;
                statusMessage = "";
                // hasError resets to true, so a response without "hasError" is treated as mrzError
                // rather than success.
                hasError = true;

                if (!jsonData.isNull("statusCode"))
                    statusCode = jsonData.getInt("statusCode");
                if (!jsonData.isNull("statusMessage"))
                    statusMessage = jsonData.getString("statusMessage");
                if (!jsonData.isNull("hasError"))
                    hasError = jsonData.getBoolean("hasError");

                // Header and fields are cleared before reading, so a missing "data" or "header"
                // leaves empty strings and nulls rather than older values.
                header_type = "";
                header_type_label = "";
                header_text = "";
                header_box = null;
                data_fields = null;


                JSONObject dataJson = null;
                if (!jsonData.isNull("data"))
                    dataJson = jsonData.getJSONObject("data");
                if (dataJson!=null) {
                    JSONObject headerJson = null;
                    if (!dataJson.isNull("header"))
                        headerJson = dataJson.getJSONObject("header");

                    if (headerJson!=null) {
                        if (!headerJson.isNull("type"))
                            header_type = headerJson.getString("type");
                        if (!headerJson.isNull("type_label"))
                            header_type_label = headerJson.getString("type_label");
                        if (!headerJson.isNull("text"))
                            header_text = headerJson.getString("text");

                        if (!headerJson.isNull("box"))
                            header_box = headerJson.getJSONObject("box");
                    }


                    if (!dataJson.isNull("fields"))
                        data_fields = dataJson.getJSONObject("fields");
                }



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


    private IdentityVerificationSDK_EventListener.enmResult ProcessJSON_mrz() {
        // Fail is kept only when parsing did not complete, and mrzSuccess needs both IsInitedVal
        // and hasError false. For example, statusCode 200 with hasError true gives mrzError and
        // "Error (200): " followed by statusMessage. On mrzSuccess no message is published, so the
        // previous one remains.
        IdentityVerificationSDK_EventListener.enmResult retVal = IdentityVerificationSDK_EventListener.enmResult.Fail;
        String strMsg="";
        if (ProcessJSON()){
            retVal = IdentityVerificationSDK_EventListener.enmResult.NotSet;
            if (hasError){
                retVal = IdentityVerificationSDK_EventListener.enmResult.mrzError;
                strMsg = "Error (" + String.valueOf(statusCode) + "): " + statusMessage;
                PublicVals.setGlobalMessage(strMsg);
            }
            else
                retVal = IdentityVerificationSDK_EventListener.enmResult.mrzSuccess;
        }
        else{
            strMsg = "Error (" + String.valueOf(statusCode) + "): " + statusMessage;
            PublicVals.setGlobalMessage(strMsg);
            retVal = IdentityVerificationSDK_EventListener.enmResult.Fail;
        }

        return retVal;
    }


    public IdentityVerificationSDK_EventListener.enmResult ProcessResult() {
        return ProcessJSON_mrz();
    }


    /**
     * Recomputes the result on each call instead of caching it, so calling several getters repeats
     * the check and, on failure, the message publishing.
     */
    public JSONObject getMRZ_BoxRect(){
        JSONObject rectData = null;
        if (ProcessJSON_mrz()== IdentityVerificationSDK_EventListener.enmResult.mrzSuccess)
            rectData = header_box;
        return rectData;
    }

    /**
     * Returns null when the result is not mrzSuccess, and also when "data" had no "fields".
     */
    public JSONObject getMRZ_Data() {
        JSONObject jsonData = null;
        if (ProcessJSON_mrz()== IdentityVerificationSDK_EventListener.enmResult.mrzSuccess)
            jsonData = data_fields;
        return jsonData;
    }

    /**
     * Returns "" both for a failed result and for a header without "text", so the value alone does
     * not tell these two cases apart.
     */
    public String getMRZ_Text() {
        String retStr = "";
        if (ProcessJSON_mrz()== IdentityVerificationSDK_EventListener.enmResult.mrzSuccess)
            retStr = header_text;
        return retStr;
    }

    public String getMRZ_Type() {
        String retStr = "";
        if (ProcessJSON_mrz()== IdentityVerificationSDK_EventListener.enmResult.mrzSuccess)
            retStr = header_type;
        return retStr;
    }
    public String getMRZ_TypeLabel() {
        String retStr = "";
        if (ProcessJSON_mrz()== IdentityVerificationSDK_EventListener.enmResult.mrzSuccess)
            retStr = header_type_label;
        return retStr;
    }
}
