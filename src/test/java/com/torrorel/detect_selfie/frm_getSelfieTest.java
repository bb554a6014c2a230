/*
 * Tests the selfie screen under Robolectric in manual and automatic modes, in each case through
 * CameraHost. The camera feeds it a synthetic upright scene turned one quarter, which stands for
 * what the front camera sees. In auto mode the test pushes preview frames with showFrame. In
 * manual mode it taps the shutter, and the JPEG in the static picture is what takePicture returns.
 * The checks read the SDK's stored face crop, the listener results and whether the screen
 * finishes. SelfieCamera lets a test make the front camera fail and count takePicture calls; its
 * static fields persist between tests, so each test resets them.
 */
package com.torrorel.detect_selfie;

import static com.torrorel.othertools.CameraHost.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.widget.FrameLayout;

import com.torrorel.detect_cardface.frmCameraCardScanner;
import com.torrorel.detect_cardface.frmCameraCardScannerTest;
import com.torrorel.othertools.CameraHost;
import com.torrorel.othertools.PublicVals;
import com.torrorel.sdk.R;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.Workflow;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.enmResult;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.enmSelfieState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi",
        shadows = {CameraHost.PictureCamera.class, CameraHost.Nv21ToJpeg.class, CameraHost.DeviceBitmap.class})
public class frm_getSelfieTest {

    /**
     * What the front camera sees, upright (720x1280 for the 1080x1920 screen), as a frame: a face
     * inside the screen's oval (297..783 x 444..1221, i.e. 198..522 x 296..814 here), or none.
     */
    static BufferedImage selfieFrame(Color skin) {
        // The face box 228..492 x 340..760 sits inside the oval, whose bounds come from dividing
        // the screen's by 1.5 (1080/720); for example 297/1.5 = 198 and 1221/1.5 = 814.
        BufferedImage upright = scene(720, 1280, LIGHT, skin == null ? null : new Rect(228, 340, 492, 760), skin);
        return turn(upright, 1); // the front camera's frames lie 90 degrees turned the other way
    }

    static frm_getSelfie openSelfie(CameraHost host) throws Exception {
        frm_getSelfie screen = host.nextScreen(frm_getSelfie.class).get();
        // Sets the JPEG that a shutter press will return.
        picture = jpeg(selfieFrame(SKIN));
        return screen;
    }

    /** The face crop is the oval's part of the picture: the face whole, the wall only at its corners. */
    static void assertOvalCrop(Bitmap face) {
        // 324 = 522-198 and 518 = 814-296, the oval's size in the 720x1280 frame.
        assertEquals(324, face.getWidth());
        assertEquals(518, face.getHeight());
        // The 264x420 face ellipse covers about 87,000 of the 167,832 crop pixels; the dark eyes
        // and mouth take about 5,500, which leaves about 0.49 skin. The light wall fails the rule
        // because its blue exceeds its red.
        assertTrue(skinShare(face) > 0.45);
    }

    @Test
    public void manualModeTakesThePictureOnTheShutter() throws Exception {
        CameraHost host = new CameraHost();
        host.sdk.setSelfieState(enmSelfieState.ssManual);
        frm_getSelfie screen = openSelfie(host.start(Workflow.Selfie_Match));
        screen.onclick_Selfie(null);
        idle();
        assertOvalCrop(host.sdk.getImage_Selfie_Face());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void autoModeTakesThePictureWhenTheFaceCheckPasses() throws Exception {
        CameraHost host = new CameraHost().start(Workflow.Selfie_Match);
        frm_getSelfie screen = openSelfie(host);
        // With no face in the frame, the check must fail and leave no stored face.
        showFrame(selfieFrame(null));
        idle();
        assertNull(host.sdk.getImage_Selfie_Face());
        showFrame(selfieFrame(SKIN));
        idle();
        assertOvalCrop(host.sdk.getImage_Selfie_Face());
        assertTrue(screen.isFinishing());
    }

    /** PhotoId_Match then Selfie_Match: the two faces go to verifyFaces, whose verdict ends the run. */
    static enmResult verdict(Color selfieSkin) throws Exception {
        // The modules are added in this order; scanCard, from the card scanner test, takes the
        // photo-id step with a SKIN face first.
        CameraHost host = new CameraHost().start(Workflow.Selfie_Match, Workflow.PhotoId_Match);
        frmCameraCardScannerTest.scanCard(host, SKIN);
        host.nextScreen(frm_getSelfie.class);
        // Both the shutter picture and the preview frame carry the same face, whichever of the two
        // the screen uses.
        picture = jpeg(selfieFrame(selfieSkin));
        showFrame(selfieFrame(selfieSkin));
        waitFor(() -> !host.results.isEmpty());
        return host.results.get(0);
    }

    @Test
    public void withPhotoIdTheVerdictOfVerifyFacesEndsTheRun() throws Exception {
        assertEquals(enmResult.Success, verdict(SKIN));
        // OTHER_SKIN (150, 90, 60) still passes every term of skinShare's rule, so a selfie is
        // taken and only the comparison with the card face differs.
        assertEquals(enmResult.FaceMatching_NotVERIFY, verdict(OTHER_SKIN));
    }

    @Test
    public void backGivesBack() throws Exception {
        CameraHost host = new CameraHost().start(Workflow.Selfie_Match);
        frm_getSelfie screen = openSelfie(host);
        screen.onClickCardBack(null);
        idle();
        assertEquals(Collections.singletonList(enmResult.Back), host.results);
        assertTrue(screen.isFinishing());
    }

    /** The phone's cameras: the front one (1) may be held by another app; counts the pictures asked for. */
    @Implements(Camera.class)
    public static class SelfieCamera extends CameraHost.PictureCamera {
        /**
         * When set, opening camera 1 throws the same way a busy camera service does.
         */
        static boolean frontBusy;
        /**
         * The Camera returned by the latest open call.
         */
        static Camera opened;
        /**
         * The number of takePicture calls since the last reset.
         */
        static int pictures;

        @Implementation
        protected static Camera open(int id) {
            if (frontBusy && id == 1) throw new RuntimeException("Fail to connect to camera service");
            return opened = ShadowCamera.open(id);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            pictures++;
            // The picture is still delivered through PictureCamera, so the screen gets the JPEG.
            super.takePicture(shutter, raw, jpeg);
        }
    }

    @Test
    @Config(shadows = SelfieCamera.class)
    public void withoutPermissionCameraOrEngineTheFormCloses() throws Exception {
        CameraHost host = new CameraHost().start(Workflow.Selfie_Match);
        shadowOf(host.app.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        frm_getSelfie screen = host.nextScreen(frm_getSelfie.class).get();
        screen.onRequestPermissionsResult(101, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());

        host = new CameraHost().start(Workflow.Selfie_Match);
        // Set only after the CameraHost constructor, which itself opens cameras 0 and 1 and would
        // otherwise throw.
        SelfieCamera.frontBusy = true;
        assertTrue(openSelfie(host).isFinishing());
        // The flag is static, so it is cleared before the next case.
        SelfieCamera.frontBusy = false;

        host = new CameraHost().start(Workflow.Selfie_Match);
        // The constructor sets these to true and 200, so overriding them must come after it.
        PublicVals.setInitedModel(false); // the engine's Init refuses
        PublicVals.setInitedResult(101);
        screen = openSelfie(host);
        assertTrue(screen.isFinishing());
        // An empty preview container shows that no camera preview was attached.
        assertEquals(0, ((FrameLayout) screen.findViewById(R.id.selfiePreview)).getChildCount());
    }

    @Test
    @Config(shadows = SelfieCamera.class)
    public void oneShutterPictureAndTheCameraIsReleasedAtDestroy() throws Exception {
        CameraHost host = new CameraHost();
        host.sdk.setSelfieState(enmSelfieState.ssManual);
        frm_getSelfie screen = openSelfie(host.start(Workflow.Selfie_Match));
        // The counter is static and includes pictures from earlier cases.
        SelfieCamera.pictures = 0;
        screen.onclick_Selfie(null);
        screen.onclick_Selfie(null);
        idle();
        // A tap after the picture was taken must not ask for another.
        screen.onclick_Selfie(null);
        assertEquals(1, SelfieCamera.pictures);
        assertOvalCrop(host.sdk.getImage_Selfie_Face());

        host = new CameraHost().start(Workflow.Selfie_Match);
        ActivityController<frm_getSelfie> c = host.nextScreen(frm_getSelfie.class);
        // Every open by the constructor happens before nextScreen, so the latest opened camera is
        // the screen's.
        Camera camera = SelfieCamera.opened;
        c.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }
}
