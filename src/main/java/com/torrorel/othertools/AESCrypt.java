/*
 * Thin static front for AESCryptNative: each public method forwards its arguments unchanged and
 * returns the native result, so callers can depend on this class alone.
 */
package com.torrorel.othertools;

import org.json.JSONObject;

public class AESCrypt {
    public static  String EncodeString(String Data)
    {
        return AESCryptNative.EncodeString(Data);
    }
    public static String DeCodeData(String EncData) {
        return AESCryptNative.DeCodeData(EncData);
    }
    public static String GnerateDynamicPassword(boolean SetAsCurrent)
    {
        // The generated password is also saved in PublicVals, where getEncryptVideoJSONData later
        // reads it when it builds its payload.
        String strPass = AESCryptNative.GnerateDynamicPassword(SetAsCurrent);
        PublicVals.setDynamicPassword(strPass);
        return strPass;
    }
    public static byte[] EncryptBytesBuffer(byte[] DataBuffer)
    {
        return AESCryptNative.EncryptBytesBuffer(DataBuffer);
    }
    public static String getEncryptJSONData(JSONObject Metadata)
    {
        return AESCryptNative.getEncryptJSONData(Metadata);
    }
    public static String getEncryptVideoJSONData(String pVideoPath, String pUsername)
    {
        return AESCryptNative.getEncryptVideoJSONData(pVideoPath,pUsername);
    }
}
