/*
 * Encrypts and decrypts strings, byte buffers and JSON payloads by handing their bytes to
 * FaceSDKNative, and keeps the current dynamic password in PublicVals. The video payload embeds
 * whichever password was last stored there, so GnerateDynamicPassword decides what that payload
 * carries.
 */
package com.torrorel.othertools;

import com.torrorel.spoofsdk.FaceSDKNative;

import org.json.JSONObject;

public class AESCryptNative {

    public static  String EncodeString(String Data)
    {
        // Null or empty input returns "" without calling native code.
        if (Data == null || Data.length() == 0)
            return "";
        // getBytes uses the platform default charset, so the bytes for non-ASCII text depend on
        // the device encoding.
        byte[] tmp = Data.getBytes();
        return FaceSDKNative.EncryptWithCPassword(tmp,tmp.length);
    }

    public static String DeCodeData(String EncData) {
        // Null, empty, or the literal text "null" in any letter case all decode to "" without
        // reaching native code.
        if (EncData == null || EncData.length() == 0 || EncData.toLowerCase().compareTo("null")==0) return "";
        return FaceSDKNative.DecryptData(EncData);
    }

    public static String GnerateDynamicPassword(boolean SetAsCurrent)
    {
        String strPass = FaceSDKNative.GnerateDynamicPassword(SetAsCurrent);
        PublicVals.setDynamicPassword(strPass);
        return strPass;
    }

    public static byte[] EncryptBytesBuffer(byte[] DataBuffer)
    {
        // The native call receives a clone and that same clone is returned, so any change it makes
        // stays out of DataBuffer; a null DataBuffer throws here.
        byte[] tmp = DataBuffer.clone();
        FaceSDKNative.EncryptBytesBuffer(tmp,tmp.length);
        return tmp;
    }

    private static String EncryptWithCPassword(byte[] DataBuffer)
    {
        return FaceSDKNative.EncryptWithCPassword(DataBuffer,DataBuffer.length);
    }

    public static String getEncryptJSONData(JSONObject Metadata)
    {
        byte[] bytes = Metadata.toString().getBytes();
        return FaceSDKNative.EncryptWithCPassword(bytes,bytes.length);
    }
    public static String getEncryptVideoJSONData(String pVideoPath, String pUsername)
    {
        String EncJsonData = "";
        try {
            JSONObject jsondata = new JSONObject();
            // pUsername is stored under "FileName" and pVideoPath under "FileType", next to the
            // password held in PublicVals.
            jsondata.put("FileName",pUsername);
            jsondata.put("FileType",pVideoPath);
            jsondata.put("Password", PublicVals.getDynamicPassword());
            byte[] jsonBytes = jsondata.toString().getBytes();
            EncJsonData = FaceSDKNative.EncryptWithCPassword(jsonBytes,jsonBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            EncJsonData = "";
        }
        return EncJsonData;
    }
}
