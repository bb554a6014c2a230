/*
 * Declares static methods implemented in the native library "Present", which the static
 * initializer loads when the class is first used. If that library cannot be loaded, the first use
 * fails with an error, and every method here depends on it.
 */
package com.torrorel.spoofsdk;

public class FaceSDKNative {
    static {
        System.loadLibrary("Present");
    }

    public native static String EncryptWithCPassword(byte[] bytes, int len);

    public native static String GetResultMessage(int state);

    public native static String DecryptData(String encrypted);

    public native static int EncryptBytesBuffer(byte[] text, int len);

    public native static String GnerateDynamicPassword(boolean b);

    public native static String GetVersion();

    public native static int Init(String modelPath);
    public native static int[] FaceDetect(byte[] bytes, int len, int round, int multiModels);

    public native static int mainFaceDetect(
            byte[] bytes, int len, int width, int height, int scalemax, int scalemin, int roundcount, int inverse, int multi_modals_enum
            , float t, boolean multi_modals, boolean force_multi_modals_enum
    );
}
