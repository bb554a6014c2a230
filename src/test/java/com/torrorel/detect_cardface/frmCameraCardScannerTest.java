package com.torrorel.detect_cardface;

import static com.torrorel.othertools.CameraHost.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.torrorel.othertools.CameraHost;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.Workflow;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.enmResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi",
        shadows = {CameraHost.PictureCamera.class, CameraHost.Nv21ToJpeg.class, CameraHost.DeviceBitmap.class})
public class frmCameraCardScannerTest {

    /**
     * What the back camera sees, upright (720x1280 for the 1080x1920 screen): a light card over
     * the focus box (screen 48..1032 x 600..1320), its photo (a face of the given skin) on the left.
     */
    public static BufferedImage cardScene(Color skin) {
        BufferedImage im = scene(720, 1280, DARK, null, skin);
        Graphics2D g = im.createGraphics();
        g.setColor(LIGHT);
        g.fillRect(32, 400, 656, 480);
        g.drawImage(scene(200, 260, LIGHT, new Rect(10, 10, 190, 250), skin), 70, 470, null);
        g.dispose();
        return im;
    }

    /** The card screen that Start opened finds the face in a preview frame and takes the picture. */
    public static frmCameraCardScanner scanCard(CameraHost host, Color skin) throws Exception {
        frmCameraCardScanner screen = host.nextScreen(frmCameraCardScanner.class).get();
        BufferedImage frame = turn(cardScene(skin), 3); // the back camera's frames lie 90 degrees turned
        picture = jpeg(frame);
        showFrame(frame);
        idle();
        return screen;
    }

    @Test
    public void findsTheFaceOnTheCardByItself() throws Exception {
        CameraHost host = new CameraHost().start(Workflow.PhotoId_Match);
        frmCameraCardScanner screen = scanCard(host, SKIN);
        Bitmap card = host.sdk.getImage_Card_Card(), face = host.sdk.getImage_Card_Face();
        assertEquals(656, card.getWidth());   // the focus box, from the picture
        assertEquals(480, card.getHeight());
        int corner = card.getPixel(3, 3);
        assertTrue((corner >> 16 & 255) > 200 && (corner & 255) > 200); // the card, not the table
        assertTrue(face.getWidth() < card.getWidth() / 2 && skinShare(face) > 0.3);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backGivesBack() throws Exception {
        CameraHost host = new CameraHost().start(Workflow.PhotoId_Match);
        frmCameraCardScanner screen = host.nextScreen(frmCameraCardScanner.class).get();
        screen.onClickCardBack(null);
        idle();
        assertEquals(Collections.singletonList(enmResult.Back), host.results);
        assertTrue(screen.isFinishing());
    }
}
