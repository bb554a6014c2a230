/*
 * Checks the engine's single-face check and its largest-face search on 640x480 pictures drawn with
 * CameraHost.scene, under Robolectric with native graphics and the DeviceBitmap shadow. picture
 * builds each Android bitmap from drawn scenes, and near compares rectangles with a tolerance. The
 * one test marks the model as initialised in PublicVals before any engine call. It turns the SDK's
 * position-check flag on and off and then restores it.
 */
package com.torrorel.a_faceDetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.torrorel.othertools.CameraHost;
import com.torrorel.othertools.PublicVals;
import com.torrorel.othertools.PublicVals.enmFaceResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.image.BufferedImage;

/** The engine's face check and largest-face search on pictures the test draws. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraHost.DeviceBitmap.class)
public class faceDetectionTest {
    /**
     * BIG is 200x240 and SMALL 80x100, so in a picture holding both, BIG is the largest face.
     */
    private static final Rect BIG = new Rect(100, 100, 300, 340), SMALL = new Rect(460, 60, 540, 160);

    /** 640x480, dark, with a face in each box given. */
    private static Bitmap picture(Rect... faces) {
        // The first box is drawn on the dark background; with no boxes, null is passed and the
        // scene has no face.
        BufferedImage im = CameraHost.scene(640, 480, CameraHost.DARK, faces.length > 0 ? faces[0] : null, CameraHost.SKIN);
        for (int i = 1; i < faces.length; i++) {
            // Each further face is drawn alone on black, and only its non-black pixels inside its
            // box are copied over, so earlier faces and the background stay outside that face's
            // shape.
            BufferedImage more = CameraHost.scene(640, 480, Color.BLACK, faces[i], CameraHost.SKIN);
            for (int y = faces[i].top; y < faces[i].bottom; y++)
                for (int x = faces[i].left; x < faces[i].right; x++)
                    if ((more.getRGB(x, y) & 0xffffff) != 0) im.setRGB(x, y, more.getRGB(x, y));
        }
        // The pixels are read as row-major ints with a stride of 640 and become an ARGB_8888
        // bitmap of the same size.
        return Bitmap.createBitmap(im.getRGB(0, 0, 640, 480, null, 0, 640), 640, 480, Bitmap.Config.ARGB_8888);
    }

    /**
     * Each edge may differ by up to 8 pixels, and the failure message shows both rectangles.
     */
    private static void near(Rect expected, Rect got) {
        assertTrue(expected + " vs " + got, Math.abs(expected.left - got.left) <= 8 && Math.abs(expected.top - got.top) <= 8
                && Math.abs(expected.right - got.right) <= 8 && Math.abs(expected.bottom - got.bottom) <= 8);
    }

    @Test
    public void faceNoFaceAndSeveralFaces() {
        // The engine is marked initialised, with result 200, before any detection call.
        PublicVals.setInitedModel(true);
        PublicVals.setInitedResult(200);
        // The whole picture is the allowed area, so only the number of faces decides the next
        // three results.
        Rect all = new Rect(0, 0, 640, 480);
        assertEquals(enmFaceResult.Success, faceDetection.FaceDetect_Check(picture(BIG), all));
        assertEquals(enmFaceResult.FaceNotFind, faceDetection.FaceDetect_Check(picture(), all));
        // The second face, 380..580 x 100..340, is as large as BIG, so the picture holds two full
        // faces.
        assertEquals(enmFaceResult.MultiFaceError, faceDetection.FaceDetect_Check(picture(BIG, new Rect(380, 100, 580, 340)), all));

        // the SDK's position-check flag reaches the engine: a face beside the oval's rect
        Rect beside = new Rect(380, 100, 580, 340);
        com.torrorel.sdk.IdentityVerificationSDK sdk = new com.torrorel.sdk.IdentityVerificationSDK();
        // The flag is read first so it can be put back at the end.
        boolean checkPos = sdk.getDoCheckPOS();
        sdk.setDoCheckPOS(true);
        // With the check on, BIG at x 100..300 lies outside beside at 380..580; with it off, the
        // same call succeeds.
        assertEquals(enmFaceResult.FaceNotInRect, faceDetection.FaceDetect_Check(picture(BIG), beside));
        sdk.setDoCheckPOS(false);
        assertEquals(enmFaceResult.Success, faceDetection.FaceDetect_Check(picture(BIG), beside));
        sdk.setDoCheckPOS(checkPos);

        // the largest face, 40 px wider on each side (clamped to the picture)
        near(new Rect(60, 60, 340, 380), faceDetection.FaceDetect_GetMax(picture(SMALL, BIG)));
        // Face 20..260 x 10..300 widened by 40 gives -20..300 x -30..340; left and top clamp to 0,
        // giving 0,0,300,340.
        near(new Rect(0, 0, 300, 340), faceDetection.FaceDetect_GetMax(picture(new Rect(20, 10, 260, 300))));
        assertNull(faceDetection.FaceDetect_GetMax(picture()));
        // The face is 40 of 640 pixels wide, about 6%, which is below the 128 pixels that 20%
        // would be.
        assertNull(faceDetection.FaceDetect_GetMax(picture(new Rect(560, 200, 600, 320)))); // under 20% of the width
    }
}
