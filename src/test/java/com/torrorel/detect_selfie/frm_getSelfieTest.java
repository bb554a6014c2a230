package com.torrorel.detect_selfie;

import static com.torrorel.othertools.CameraHost.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.torrorel.detect_cardface.frmCameraCardScanner;
import com.torrorel.detect_cardface.frmCameraCardScannerTest;
import com.torrorel.othertools.CameraHost;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.Workflow;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.enmResult;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.enmSelfieState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
        BufferedImage upright = scene(720, 1280, LIGHT, skin == null ? null : new Rect(228, 340, 492, 760), skin);
        return turn(upright, 1); // the front camera's frames lie 90 degrees turned the other way
    }

    static frm_getSelfie openSelfie(CameraHost host) throws Exception {
        frm_getSelfie screen = host.nextScreen(frm_getSelfie.class).get();
        picture = jpeg(selfieFrame(SKIN));
        return screen;
    }

    /** The face crop is the oval's part of the picture: the face whole, the wall only at its corners. */
    static void assertOvalCrop(Bitmap face) {
        assertEquals(324, face.getWidth());
        assertEquals(518, face.getHeight());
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
        CameraHost host = new CameraHost().start(Workflow.Selfie_Match, Workflow.PhotoId_Match);
        frmCameraCardScannerTest.scanCard(host, SKIN);
        host.nextScreen(frm_getSelfie.class);
        picture = jpeg(selfieFrame(selfieSkin));
        showFrame(selfieFrame(selfieSkin));
        waitFor(() -> !host.results.isEmpty());
        return host.results.get(0);
    }

    @Test
    public void withPhotoIdTheVerdictOfVerifyFacesEndsTheRun() throws Exception {
        assertEquals(enmResult.Success, verdict(SKIN));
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
}
