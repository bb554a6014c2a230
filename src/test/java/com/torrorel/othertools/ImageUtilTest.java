package com.torrorel.othertools;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;

/** A 1080x1920 portrait screen over a 1280x720 camera, whose pictures and frames are turned upright. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraHost.Nv21ToJpeg.class)
public class ImageUtilTest {
    static final MyClassSize SCREEN = new MyClassSize(1080, 1920), CAMERA = new MyClassSize(1280, 720);

    @Test
    public void screenRectsMapOntoTheUprightFrameAndAreKeptInsideIt() {
        // the selfie oval
        assertEquals(new Rect(198, 296, 522, 814), ImageUtil.ScreenRectToCameraRect(SCREEN, CAMERA, new Rect(297, 444, 783, 1221)));
        // past the right and bottom edges (720, 1280): moved back, shrunk by the excess plus one
        assertEquals(new Rect(586, 1113, 705, 1259), ImageUtil.ScreenRectToCameraRect(SCREEN, CAMERA, new Rect(900, 1700, 1100, 1950)));
    }

    @Test
    public void aPictureIsTurnedUprightThenCutAtTopLeftWidthHeightAndShrunkTo800() {
        Bitmap upright = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        upright.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(upright).drawRect(new Rect(198, 296, 522, 814), red);
        Matrix m = new Matrix();
        m.postRotate(90);
        Bitmap picture = Bitmap.createBitmap(upright, 0, 0, 720, 1280, m, false); // as the front camera gives it

        Bitmap cut = ImageUtil.CropAndRotateImage_ImageTakePhoto(picture, CAMERA, CAMERA, -90, 296, 198, 324, 518);
        assertEquals(324, cut.getWidth());
        assertEquals(518, cut.getHeight());
        assertEquals(Color.RED, cut.getPixel(0, 0));
        assertEquals(Color.RED, cut.getPixel(323, 517));

        Bitmap whole = ImageUtil.CropAndRotateImage_ImageTakePhoto(picture, CAMERA, CAMERA, -90, 0, 0, 720, 1280);
        assertEquals(360, whole.getWidth()); // 1280 / 2 = 640 is the first height within 800
        assertEquals(640, whole.getHeight());

        // 80 px too wide from the left edge: moved back to -81, which is refused
        assertNull(ImageUtil.CropAndRotateImage_ImageTakePhoto(picture, CAMERA, CAMERA, -90, 0, 0, 800, 100));
    }

    @Test
    public void aCropWiderThanThePictureIsHighIsKept() {
        Bitmap landscape = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        Bitmap cut = ImageUtil.CropAndRotateImage_ImageTakePhoto(landscape, CAMERA, new MyClassSize(720, 1280), 0, 100, 100, 1000, 200);
        assertEquals(500, cut.getWidth()); // 1000 wide, halved to keep within 800
        assertEquals(100, cut.getHeight());
    }

    @Test
    public void aPreviewFrameGivesTheFocusBoxBandAcrossTheWholeWidth() {
        // the card screen's focus box: screen rows 600..1320 are rows 400..880 of the upright frame
        BufferedImage upright = CameraHost.scene(720, 1280, java.awt.Color.WHITE, null, null);
        java.awt.Graphics2D g = upright.createGraphics();
        g.setColor(java.awt.Color.BLUE);
        g.fillRect(0, 400, 720, 480);
        g.dispose();
        byte[] frame = CameraHost.nv21(CameraHost.turn(upright, 3));

        Bitmap band = ImageUtil.CropAndRotateImage_onPreviewFrame(frame, CAMERA, SCREEN, 90, 600, 48, 984, 720);
        assertEquals(720, band.getWidth());
        assertEquals(480, band.getHeight());
        assertTrue(Color.blue(band.getPixel(0, 0)) > 150 && Color.red(band.getPixel(0, 0)) < 60);
        assertTrue(Color.blue(band.getPixel(719, 479)) > 150 && Color.red(band.getPixel(719, 479)) < 60);
    }
}
