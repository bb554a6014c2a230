/*
 * Drives the card-scanning screen through CameraHost. Start opens the screen, a preview frame of a
 * drawn card is shown, and the screen must crop the card to the focus box, find the face on its
 * photo, store both images in the SDK and finish. DeviceCamera, added by the tests that name it,
 * makes the camera act as on a device: only one holder at a time, and takePicture stops the
 * preview. With it, the tests check that the screen releases the camera on each exit and keeps
 * scanning when a picture lacks the face.
 */
package com.torrorel.detect_cardface;

import static com.torrorel.othertools.CameraHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;

import com.torrorel.othertools.CameraHost;
import com.torrorel.othertools.PublicVals;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.Workflow;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.enmResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi",
        shadows = {CameraHost.PictureCamera.class, CameraHost.Nv21ToJpeg.class, CameraHost.DeviceBitmap.class})
public class frmCameraCardScannerTest {

    /**
     * The camera as on a device: one owner at a time (open fails while another holds it), and
     * takePicture stops the preview (no frames, no second picture until startPreview).
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends CameraHost.PictureCamera {
        /**
         * The cameras currently open; the set is static and outlives a test, so each test using it
         * clears it first.
         */
        public static final Set<Camera> held = new HashSet<>();
        @RealObject private Camera camera;

        @Implementation
        protected static Camera open() {
            // An open while any camera is held fails as a busy camera service would, which shows
            // whether the screen left a camera open.
            if (!held.isEmpty()) throw new RuntimeException("Fail to connect to camera service");
            Camera c = ShadowCamera.open();
            held.add(c);
            return c;
        }

        @Implementation
        protected void release() {
            // The camera is removed from held before the real release, so a later open succeeds.
            held.remove(camera);
            super.release();
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Together with the stopPreview that follows, a screen that wants a second picture
            // must restart the preview first.
            if (!isPreviewing()) throw new RuntimeException("takePicture failed");
            stopPreview();
            super.takePicture(s, raw, jpeg);
        }

        @Override
        public void invokePreviewCallback(byte[] data) {
            // Frames that arrive while the preview is stopped, as after takePicture, are dropped.
            if (isPreviewing()) super.invokePreviewCallback(data);
        }
    }

    /**
     * What the back camera sees, upright (720x1280 for the 1080x1920 screen): a light card over
     * the focus box (screen 48..1032 x 600..1320), its photo (a face of the given skin) on the left.
     */
    public static BufferedImage cardScene(Color skin) {
        BufferedImage im = scene(720, 1280, DARK, null, skin);
        Graphics2D g = im.createGraphics();
        g.setColor(LIGHT);
        // 720x1280 is the 1080x1920 screen scaled by 2/3, so the focus box 48..1032 x 600..1320
        // becomes 32..688 x 400..880, a 656x480 card.
        g.fillRect(32, 400, 656, 480);
        // The card photo is 200x260 with a face at 10..190 x 10..250, placed at 70,470 on the left
        // part of the card.
        g.drawImage(scene(200, 260, LIGHT, new Rect(10, 10, 190, 250), skin), 70, 470, null);
        g.dispose();
        return im;
    }

    /** The card screen that Start opened finds the face in a preview frame and takes the picture. */
    public static frmCameraCardScanner scanCard(CameraHost host, Color skin) throws Exception {
        frmCameraCardScanner screen = host.nextScreen(frmCameraCardScanner.class).get();
        BufferedImage frame = turn(cardScene(skin), 3); // the back camera's frames lie 90 degrees turned
        // The picture that the camera's takePicture will deliver is set before the frame is shown,
        // since the frame can trigger the picture.
        picture = jpeg(frame);
        showFrame(frame);
        // Running the main looper lets the screen handle the frame and the picture before the
        // caller checks the results.
        idle();
        return screen;
    }

    @Test
    public void findsTheFaceOnTheCardByItself() throws Exception {
        CameraHost host = new CameraHost().start(Workflow.PhotoId_Match);
        frmCameraCardScanner screen = scanCard(host, SKIN);
        Bitmap card = host.sdk.getImage_Card_Card(), face = host.sdk.getImage_Card_Face();
        // 656x480 is the focus box scaled to the 720-pixel-wide picture.
        assertEquals(656, card.getWidth());   // the focus box, from the picture
        assertEquals(480, card.getHeight());
        int corner = card.getPixel(3, 3);
        // Red and blue above 200 at pixel 3,3 mean the crop starts on the light card rather than
        // the dark background.
        assertTrue((corner >> 16 & 255) > 200 && (corner & 255) > 200); // the card, not the table
        // The face must come from the photo: narrower than half the card and more than 30% skin.
        assertTrue(face.getWidth() < card.getWidth() / 2 && skinShare(face) > 0.3);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backGivesBack() throws Exception {
        CameraHost host = new CameraHost().start(Workflow.PhotoId_Match);
        frmCameraCardScanner screen = host.nextScreen(frmCameraCardScanner.class).get();
        // Back is pressed before any frame, so Back is the only result reported.
        screen.onClickCardBack(null);
        idle();
        assertEquals(Collections.singletonList(enmResult.Back), host.results);
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void aPictureWithoutTheFaceScansOn() throws Exception {
        // held is static, so cameras left over from an earlier test would make every open fail.
        DeviceCamera.held.clear();
        CameraHost host = new CameraHost().start(Workflow.PhotoId_Match);
        frmCameraCardScanner screen = host.nextScreen(frmCameraCardScanner.class).get();
        BufferedImage frame = turn(cardScene(SKIN), 3);
        // The picture has no card, so the face search on it fails and the screen must keep
        // scanning rather than finish.
        picture = jpeg(turn(scene(720, 1280, DARK, null, null), 3)); // the card moved away
        showFrame(frame);
        idle();
        assertFalse(screen.isFinishing());
        picture = jpeg(frame);
        // With the good picture in place, frames are shown until the screen finishes; this can
        // only happen if the screen restarts the preview after the failed picture, since
        // DeviceCamera drops frames and refuses takePicture while the preview is stopped.
        waitFor(() -> {
            showFrame(frame);
            return screen.isFinishing();
        });
        assertTrue(screen.isFinishing());
        assertNotNull(host.sdk.getImage_Card_Face());
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void withoutTheCameraTheScreenCloses() throws Exception {
        DeviceCamera.held.clear();
        CameraHost host = new CameraHost().start(Workflow.PhotoId_Match);
        // The denial is then reported through onRequestPermissionsResult with request code 101,
        // and the screen must finish.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        frmCameraCardScanner screen = host.nextScreen(frmCameraCardScanner.class).get();
        screen.onRequestPermissionsResult(101, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());

        // While this camera is held, the new screen's open throws, and that screen must finish.
        Camera other = Camera.open(); // another app holds the camera
        screen = new CameraHost().start(Workflow.PhotoId_Match).nextScreen(frmCameraCardScanner.class).get();
        assertTrue(screen.isFinishing());
        other.release();

        host = new CameraHost().start(Workflow.PhotoId_Match);
        PublicVals.setInitedModel(false); // the engine's licence check refuses, as Init does here
        PublicVals.setInitedResult(0);
        screen = host.nextScreen(frmCameraCardScanner.class).get();
        assertTrue(screen.isFinishing());
        // This would throw if the screen had opened the camera; the release empties held again for
        // the last case.
        Camera.open().release(); // the refused screen holds no camera

        ActivityController<frmCameraCardScanner> c = new CameraHost().start(Workflow.PhotoId_Match)
                .nextScreen(frmCameraCardScanner.class);
        c.pause().stop().destroy(); // the system destroys the screen
        // After destroy, this open throws unless the screen released the camera during its
        // lifecycle.
        Camera.open().release();
    }
}
