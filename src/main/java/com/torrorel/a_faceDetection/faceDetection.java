/*
 * Wraps the native face SDK for two uses: FaceDetect_Check runs the SDK's full check on a region
 * of a bitmap and counts successful frames, while FaceDetect_GetMax finds the largest face and
 * returns its box with a margin added. Both initialize the SDK on first use through
 * PublicVals.InitFaceSDK and retry on every call until that succeeds. Both then copy the bitmap's
 * pixels into a byte array for the native call. GetMaxFace parses the detector's int array for
 * FaceDetect_GetMax.
 */
package com.torrorel.a_faceDetection;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.torrorel.othertools.PublicVals;
import com.torrorel.spoofsdk.FaceSDKNative;

import java.nio.ByteBuffer;

public class faceDetection {
    /**
     * Set only by initFaceDetection; while false, each public call tries the initialization again
     * before giving up.
     */
    private static boolean isInitFaceDetectin = false;

    /**
     * Returns Fail when the SDK cannot be initialized and Ignore for a null bitmap; otherwise the
     * native status code is mapped to an enmFaceResult.
     */
    public static PublicVals.enmFaceResult FaceDetect_Check(Bitmap bitmap, Rect rect) {
        PublicVals.enmFaceResult result;
        if (!isInitFaceDetectin)
            initFaceDetection();

        if (!isInitFaceDetectin)
            return PublicVals.enmFaceResult.Fail;

        if (bitmap == null)
            return PublicVals.enmFaceResult.Ignore;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        byte[] pixel_data = getPixelsRGBA(bitmap);
        System.gc();

        boolean checkGaze = false;
        // Gaze is checked only for the first frames and only when the global flag allows it. For
        // example, a success count of 5 still checks gaze, but 6 no longer does.
        if (PublicVals.getSuccessFrameCount() <= 5)
            checkGaze = true;

        if (checkGaze)
            checkGaze = PublicVals.getIsCheckGaze();


      int statusCodeForFaceMap = FaceSDKNative.mainFaceDetect(pixel_data, width, height, 4, rect.left,rect.top,rect.width(),rect.height(),12, 0.4f,PublicVals.getIsCheckPOS(),checkGaze);

        result = PublicVals.FaceResultToenmFaceResult(statusCodeForFaceMap);
        if (result == PublicVals.enmFaceResult.Success) {
            // Only successful results advance the counter, so failed frames do not move checking
            // past the gaze phase.
            PublicVals.setSuccessFrameCount(PublicVals.getSuccessFrameCount() + 1);
        }

        return result;
    }

    /**
     * Returns the largest detected face widened by a margin, or null if the SDK is not initialized,
     * the bitmap is null, not larger than 200x200 in both sides, has no face, or the widened box is
     * too small.
     */
    public static Rect FaceDetect_GetMax(Bitmap bitmap) {
        if (!isInitFaceDetectin)
            initFaceDetection();

        if (!isInitFaceDetectin)
            return null;

        Rect result = null;

        if (bitmap!=null)

        {

            if (bitmap.getWidth() > 200 && bitmap.getHeight() > 200)
            {
                int output[] = null;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                byte[] pixel_data = getPixelsRGBA(bitmap);
                System.gc();

                if (pixel_data != null && pixel_data.length > 0)
                    output = FaceSDKNative.FaceDetect(pixel_data, width, height, 4);

                // The array is read only when its first element is 200; the elements after it are
                // read in groups of four by GetMaxFace.
                if (output != null && output.length > 0 && output[0] == 200) {
                    Rect maxFace = GetMaxFace(output);

                    if (maxFace == null) return null;

                    // widen the face box by a margin, clamped to the bitmap
                    Rect tempRect = new Rect();
                    // Example: a face from 30 to 500 on a 520 wide bitmap becomes 0 to 520,
                    // because the left edge clamps at 0 and the right edge at the width.
                    int addwrap = 40;
                    tempRect.left = (maxFace.left - addwrap >= 0 ? maxFace.left - addwrap : 0);
                    tempRect.top = (maxFace.top - addwrap >= 0 ? maxFace.top - addwrap : 0);
                    tempRect.right = (maxFace.right + addwrap <= bitmap.getWidth() ? maxFace.right + addwrap : bitmap.getWidth());
                    tempRect.bottom = (maxFace.bottom + addwrap <= bitmap.getHeight() ? maxFace.bottom + addwrap : bitmap.getHeight());
                    if (tempRect.right < 0) tempRect.right = 0;

                    // The widened box must cover at least a fifth of each side. On a 600x400
                    // bitmap it needs a width of at least 120 and a height of at least 80.
                    if ((tempRect.left >= 0 && tempRect.top >= 0) && (tempRect.width() > 0 && tempRect.height() > 0))
                        if (tempRect.width() >= (bitmap.getWidth() * 0.20) && tempRect.height() >= (bitmap.getHeight() * 0.20))
                            result = tempRect;
                }
            }
        }

        System.gc();
        return result;
    }

    /**
     * Expects element 0 to be a status value, followed by left, top, right and bottom for each
     * face.
     */
    private static Rect GetMaxFace(int faceArry[]) {

        if (faceArry == null || faceArry.length == 0)
            return null;

        // A trailing partial group is ignored. For example, a length of 9 gives 2 faces, and a
        // length of 11 still gives 2.
        int CountFace = (faceArry.length - 1) / 4;

        int AreaMax = 0;
        int maxFaceNum = -1;

        for (int i = 0; i < CountFace; i++) {

            int index = (i * 4) + 1;

            int left = faceArry[index];
            int top = faceArry[index + 1];
            int right = faceArry[index + 2];
            int bottom = faceArry[index + 3];

            int Area = (bottom - top) * (right - left);

            // The comparison is strict and starts from 0, so ties keep the earlier face, and boxes
            // with zero or negative area are never chosen.
            if (AreaMax < Area) {
                AreaMax = Area;
                maxFaceNum = i;
            }
        }

        // no face with a positive area was found
        if (maxFaceNum < 0)
            return null;

        int index = (maxFaceNum * 4) + 1;

        int left = faceArry[index];
        int top = faceArry[index + 1];
        int right = faceArry[index + 2];
        int bottom = faceArry[index + 3];
        return new Rect(left, top, right, bottom);
    }

    /**
     * The array has getByteCount bytes in the bitmap's own pixel layout. For example, a 300x400
     * ARGB_8888 bitmap gives 480000 bytes.
     */
    private static byte[] getPixelsRGBA(Bitmap image) {
        // calculate how many bytes our image consists of
        int bytes = image.getByteCount();

        ByteBuffer buffer = ByteBuffer.allocate(bytes); // Create a new buffer
        image.copyPixelsToBuffer(buffer); // Move the byte data to the buffer
        return buffer.array();
    }

    private static void initFaceDetection() {
        isInitFaceDetectin = PublicVals.InitFaceSDK();
    }
}
