/*
 * Supplies the text and optional sound clips that the SDK's capture screens and sending dialog
 * display. Each text getter looks up a fixed key path in one shared JSON object and falls back to
 * a built-in English default when no JSON is loaded or the key is absent. Loading is optional:
 * until one of the Load methods succeeds, every text getter returns its default. Sound clips are
 * plain byte arrays that callers store through the setters and read back through the matching
 * getters.
 */
package com.torrorel.othertools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKStrings {
    /**
     * Sound clips for the liveness prompts; each stays null until its setter is called, and its
     * getter returns exactly the array that was stored.
     */
    static byte[] gLivesess_Messages_msgFrameFace_Sound = null;
    static byte[] gLivesess_Messages_msgHoldHeadHtraight_Sound = null;
    static byte[] gLivesess_Messages_msgHoldSteady_Sound = null;
    static byte[] gLivesess_Messages_msgLookCamera_Sound = null;
    static byte[] gLivesess_Messages_msgMoveClose_Sound = null;
    static byte[] gLivesess_Messages_msgMoveFar_Sound = null;
    static byte[] gLivesess_Messages_msgMultiFace_Sound = null;
    static byte[] gLivesess_Messages_msgStart_Sound = null;
    /**
     * The shared source for every text getter. It is replaced only when a load parses
     * successfully, so a failed or too-short load keeps whatever strings were loaded before.
     */
    private static JSONObject jsonObject = null;

    /**
     * Reads the whole file and parses it as JSON. Returns false, without changing the loaded
     * strings, when the file can't be read, the content isn't valid JSON, or the content is too
     * short. Errors are printed and never thrown to the caller.
     */
    public static boolean LoadStringsFromFile(File filePath)
    {
        boolean bRet;
        try {
            String content = readFile(filePath);
            // Content of three characters or fewer is rejected without parsing; for example "{}"
            // has length 2, so this returns false and the earlier strings stay in use.
            if (content != null && content.length() > 3) {
                bRet = true;
                jsonObject = new JSONObject(content);
            } else {
                bRet = false;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            bRet = false;
        }catch(IOException e){
            e.printStackTrace();
            bRet = false;
        }
            return bRet;
        }
        /**
         * Same steps as the File overload, but opens the file from a path string through
         * readFilePath.
         */
        public static boolean LoadStringsFromFile(String filePath)
        {
        boolean bRet;
        try {
            String content = readFilePath(filePath);
            if (content != null && content.length() > 3) {
                bRet = true;
                jsonObject = new JSONObject(content);
            } else {
                bRet = false;
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
            bRet = false;
        }catch(IOException e){
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    /**
     * Parses JSON that is already in memory rather than read from a file. Null, short input (three
     * characters or fewer) and invalid JSON all return false and leave the previous object in
     * place.
     */
    public static boolean LoadStrings(String jStrings)
    {
        boolean bRet = false;
        try
        {
            if (jStrings!=null && jStrings.length()>3)
            {
                jsonObject = new JSONObject(jStrings);
                bRet = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return bRet;
    }

    /**
     * Reads the three-level path Livesess, Messages, msgFrameFace. For example, given
     * {"Livesess":{"Messages":{"msgFrameFace":"Centrez"}}} this returns "Centrez". The other
     * liveness message getters differ only in their last key and their default.
     */
    public static String getLivesess_Messages_msgFrameFace() {
        String sDefault = "Frame your face in the oval";
        String sRet = getStringFromJsone("Livesess","Messages","msgFrameFace",sDefault);
        return sRet;
    }

    /**
     * Returns the stored array itself, not a copy, so later changes made by the caller through
     * that array show up here.
     */
    public static byte[] getLivesess_Messages_msgFrameFace_Sound() {
        return gLivesess_Messages_msgFrameFace_Sound;
    }

    public static String getLivesess_Messages_msgHoldHeadHtraight() {
        String sDefault = "Hold your head straight";
        String sRet = getStringFromJsone("Livesess","Messages","msgHoldHeadHtraight",sDefault);
        return sRet;
    }

    public static byte[] getLivesess_Messages_msgHoldHeadHtraight_Sound() {
        return gLivesess_Messages_msgHoldHeadHtraight_Sound;
    }

    public static String getLivesess_Messages_msgHoldSteady() {
        String sDefault = "Hold steady";
        String sRet = getStringFromJsone("Livesess","Messages","msgHoldSteady",sDefault);
        return sRet;
    }

    public static byte[] getLivesess_Messages_msgHoldSteady_Sound() {
        return gLivesess_Messages_msgHoldSteady_Sound;
    }

    public static String getLivesess_Messages_msgLookCamera() {
        String sDefault = "Look at the camera";
        String sRet = getStringFromJsone("Livesess","Messages","msgLookCamera",sDefault);
        return sRet;
    }

    public static byte[] getLivesess_Messages_msgLookCamera_Sound() {
        return gLivesess_Messages_msgLookCamera_Sound;
    }

    public static String getLivesess_Messages_msgMoveClose() {
        String sDefault = "Move closer";
        String sRet = getStringFromJsone("Livesess","Messages","msgMoveClose",sDefault);
        return sRet;
    }

    public static byte[] getLivesess_Messages_msgMoveClose_Sound() {
        return gLivesess_Messages_msgMoveClose_Sound;
    }

    public static String getLivesess_Messages_msgMoveFar() {
        String sDefault = "Move far";
        String sRet = getStringFromJsone("Livesess","Messages","msgMoveFar",sDefault);
        return sRet;
    }

    public static byte[] getLivesess_Messages_msgMoveFar_Sound() {
        return gLivesess_Messages_msgMoveFar_Sound;
    }

    public static String getLivesess_Messages_msgMultiFace() {
        String sDefault = "Multi face found";
        String sRet = getStringFromJsone("Livesess","Messages","msgMultiFace",sDefault);
        return sRet;
    }

    public static byte[] getLivesess_Messages_msgMultiFace_Sound() {
        return gLivesess_Messages_msgMultiFace_Sound;
    }

    public static String getLivesess_Messages_msgStart() {
        String sDefault = "Please frame your face in the oval and when you\'re ready, click start";
        String sRet = getStringFromJsone("Livesess","Messages","msgStart",sDefault);
        return sRet;
    }

    public static byte[] getLivesess_Messages_msgStart_Sound() {
        return gLivesess_Messages_msgStart_Sound;
    }

    /**
     * Passes null as the third key, which makes the lookup read a two-level path: Livesess, then
     * startCamera. The MRZ, PhotoID, Selfie and SendingDialog getters below use the same two-level
     * form.
     */
    public static String getLivesess_startCamera() {
        String sDefault = "Start Camera";
        String sRet = getStringFromJsone("Livesess","startCamera",null,sDefault);
        return sRet;
    }

    public static String getMRZ_aboutBox() {
        String sDefault = "MRZ is the lines of number and codes usually in the bottom of your ID card/passport/visa or it might be in the back of your ID.";
        String sRet = getStringFromJsone("MRZ","aboutBox",null,sDefault);
        return sRet;
    }

    public static String getMRZ_header() {
        String sDefault = "MRZ Scanner";
// is Header
        String sRet = getStringFromJsone("MRZ","header",null,sDefault);
        return sRet;
    }

    public static String getMRZ_hitBox() {
        String sDefault = "Position the MRZ in the box and press the button when the image is clear and focused";
// is hit box
        String sRet = getStringFromJsone("MRZ","hitBox",null,sDefault);
        return sRet;
    }

    public static String getPhotoID_aboutBox() {
        String sDefault = "This step is done  automatically.no need to press the button.";
// is box
        String sRet = getStringFromJsone("PhotoID","aboutBox",null,sDefault);
        return sRet;
    }

    public static String getPhotoID_header() {
        String sDefault = "Photo ID";
// is header
        String sRet = getStringFromJsone("PhotoID","header",null,sDefault);
        return sRet;
    }

    public static String getPhotoID_hitBox() {
        String sDefault = "Position the front of your card in the box so that the photo of your face is clear";
// is hitbox
        String sRet = getStringFromJsone("PhotoID","hitBox",null,sDefault);
        return sRet;
    }

    public static String getSelfie_header() {
        String sDefault = "Selfie image & liveness matching";
// is header
        String sRet = getStringFromJsone("Selfie","header",null,sDefault);
        return sRet;
    }

    public static String getSelfie_hitBox() {
        String sDefault = "Hold your face in the oval";
// is hit box
        String sRet = getStringFromJsone("Selfie","hitBox",null,sDefault);
        return sRet;
    }

    public static String getSelfie_takeSelfie() {
        String sDefault = "Take a Selfie";
        String sRet = getStringFromJsone("Selfie","takeSelfie",null,sDefault);
        return sRet;
    }

    /**
     * SendDataDialog puts the four SendingDialog texts on its rows 1 to 4 in the order check,
     * encrypt, send, wait.
     */
    public static String getSendingDialog_check() {
        String sDefault = "Encrypting the Data";
// is sendding 1
        String sRet = getStringFromJsone("SendingDialog","check",null,sDefault);
        return sRet;
    }

    public static String getSendingDialog_encrypt() {
        String sDefault = "Sending to the server SDK";
// is sendding 2
        String sRet = getStringFromJsone("SendingDialog","encrypt",null,sDefault);
        return sRet;
    }

    public static String getSendingDialog_send() {
        String sDefault = "Analyzing the Data";
// Is sendding 3
        String sRet = getStringFromJsone("SendingDialog","send",null,sDefault);
        return sRet;
    }

    public static String getSendingDialog_wait() {
        String sDefault = "Checking the validity";
// is sendding4
        String sRet = getStringFromJsone("SendingDialog","wait",null,sDefault);
        return sRet;
    }
    /**
     * Chooses the lookup depth from which keys are non-null: all three, then s1 and s2 only, then
     * s1 alone. Any other combination, or a missing JSON object, returns sDefault unchanged.
     */
    private static String getStringFromJsone(String s1,String s2,String s3,String sDefault)
    {
        String sRet = sDefault;
        if (jsonObject!=null)
        {
            try {
                // isNull is true both for a missing key and for a JSON null, so an absent level
                // falls through to the default instead of throwing.
                if (s1!=null && s2!=null && s3!=null && !jsonObject.isNull(s1) && !jsonObject.getJSONObject(s1).isNull(s2) && !jsonObject.getJSONObject(s1).getJSONObject(s2).isNull(s3))
                {
                    sRet=jsonObject.getJSONObject(s1).getJSONObject(s2).getString(s3);
                }else
                {
                    // The same key path can only match one branch, because each branch requires a
                    // different set of null keys.
                    if (s1!=null && s2!=null && s3==null && !jsonObject.isNull(s1) && !jsonObject.getJSONObject(s1).isNull(s2))
                    {
                        sRet = jsonObject.getJSONObject(s1).getString(s2);
                    }else {
                        if (s1!=null && s2==null && s3==null && !jsonObject.isNull(s1))
                        {
                            sRet=jsonObject.getString(s1);
                        }
                    }
                }
            } catch (JSONException e) {
                // This catch covers an intermediate value that is not an object, for example
                // "Livesess":"x", which makes getJSONObject throw. sRet still holds the default,
                // so that default is returned.
                e.printStackTrace();
            }
        }
        return sRet;
    }
    /**
     * Reads the file in 1024-character chunks. FileReader decodes with the platform's default
     * charset. A missing file raises FileNotFoundException, which the Load methods catch as an
     * IOException.
     */
    private static String readFile(File file) throws IOException {
        StringBuffer fileData = new StringBuffer();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        char[] buf = new char[1024];
        int numRead=0;
        while((numRead=reader.read(buf)) != -1){
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }
    /**
     * Identical to readFile, except that FileReader opens the file by path name.
     */
    private static String readFilePath(String filePath) throws IOException
    {
        StringBuffer fileData = new StringBuffer();
        BufferedReader reader = new BufferedReader(new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead=0;
        while((numRead=reader.read(buf)) != -1){
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

    /**
     * Stores the caller's reference as given; passing null clears the clip.
     */
    public static void setLivesess_Messages_msgFrameFace_Sound(byte[] livesess_Messages_msgFrameFace_Sound) {
        gLivesess_Messages_msgFrameFace_Sound = livesess_Messages_msgFrameFace_Sound;
    }

    public static void setLivesess_Messages_msgHoldHeadHtraight_Sound(byte[] livesess_Messages_msgHoldHeadHtraight_Sound) {
        gLivesess_Messages_msgHoldHeadHtraight_Sound = livesess_Messages_msgHoldHeadHtraight_Sound;
    }

    public static void setLivesess_Messages_msgHoldSteady_Sound(byte[] livesess_Messages_msgHoldSteady_Sound) {
        gLivesess_Messages_msgHoldSteady_Sound = livesess_Messages_msgHoldSteady_Sound;
    }

    public static void setLivesess_Messages_msgLookCamera_Sound(byte[] livesess_Messages_msgLookCamera_Sound) {
        gLivesess_Messages_msgLookCamera_Sound = livesess_Messages_msgLookCamera_Sound;
    }

    public static void setLivesess_Messages_msgMoveClose_Sound(byte[] livesess_Messages_msgMoveClose_Sound) {
        gLivesess_Messages_msgMoveClose_Sound = livesess_Messages_msgMoveClose_Sound;
    }

    public static void setLivesess_Messages_msgMoveFar_Sound(byte[] livesess_Messages_msgMoveFar_Sound) {
        gLivesess_Messages_msgMoveFar_Sound = livesess_Messages_msgMoveFar_Sound;
    }

    public static void setLivesess_Messages_msgMultiFace_Sound(byte[] livesess_Messages_msgMultiFace_Sound) {
        gLivesess_Messages_msgMultiFace_Sound = livesess_Messages_msgMultiFace_Sound;
    }

    public static void setLivesess_Messages_msgStart_Sound(byte[] livesess_Messages_msgStart_Sound) {
        gLivesess_Messages_msgStart_Sound = livesess_Messages_msgStart_Sound;
    }
}
