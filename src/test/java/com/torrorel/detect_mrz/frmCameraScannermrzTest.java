/*
 * Tests the MRZ scanning screen under Robolectric, driven through CameraHost. Each flow starts the
 * MRZ_Detect workflow and opens the screen the SDK launched. A photo flow then sets the static
 * picture the shadow camera returns, taps the shutter and reads the outcome from the listener's
 * results and mrz fields. The cases cover a read that parses, a card with no printed lines, Back,
 * three ways of losing the camera, and a double tap.
 */
package com.torrorel.detect_mrz;

import static com.torrorel.othertools.CameraHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.torrorel.detect_cardface.frmCameraCardScannerTest.DeviceCamera;
import com.torrorel.othertools.CameraHost;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.Workflow;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.enmResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi",
        shadows = {CameraHost.PictureCamera.class, CameraHost.Nv21ToJpeg.class, CameraHost.DeviceBitmap.class})
public class frmCameraScannermrzTest {

    /** ICAO 9303's specimen identity card (TD1), check digits valid. */
    static final String[] TD1 = {"I<UTOD231458907<<<<<<<<<<<<<<<", "7408122F1204159UTO<<<<<<<<<<<6",
            "ERIKSSON<<ANNA<MARIA<<<<<<<<<<"};

    /** Start, the MRZ screen, a photo of a document over the focus box (720x1280 upright), the upload. */
    static CameraHost readMrz(String... lines) throws Exception {
        // start adds the module and calls Start; nextScreen idles, checks the started intent names
        // this screen, then creates and focuses it.
        CameraHost host = new CameraHost().start(Workflow.MRZ_Detect);
        frmCameraScannermrz screen = host.nextScreen(frmCameraScannermrz.class).get();
        BufferedImage upright = scene(720, 1280, DARK, null, null);
        Graphics2D g = upright.createGraphics();
        g.setColor(LIGHT);
        // The light card spans x 32..687 and y 400..879 on the dark table, so the text drawn below
        // lands on it.
        g.fillRect(32, 400, 656, 480);
        g.dispose();
        // Baselines fall at 690+32 = 722, then every 32*3/2 = 48 px (770, 818), all inside the
        // card; three clockwise quarter turns make the 720x1280 scene a 1280x720 picture, the size
        // CameraHost adds to the camera.
        picture = jpeg(turn(withText(upright, 50, 690, 32, lines), 3));
        // PictureCamera posts the JPEG callback to the main looper, so nothing happens until the
        // looper is idled.
        screen.onclick_TakeaPhoto(null);
        // A single idle is not enough here, because answers may come from other threads; waitFor
        // keeps idling for up to 30 s.
        waitFor(() -> !host.results.isEmpty());
        assertTrue(screen.isFinishing());
        return host;
    }

    @Test
    public void printedLinesAreReadAndParsed() throws Exception {
        CameraHost host = readMrz(TD1);
        assertEquals(Collections.singletonList(enmResult.mrzSuccess), host.results);
        assertEquals("TD1", host.mrz[1]);
        assertEquals(String.join("\n", TD1), host.mrz[3]);
        // The fields string is the failure message, so a mismatch shows the whole parsed JSON.
        assertTrue(host.mrz[0], host.mrz[0].contains("\"number\":\"D23145890\"") && host.mrz[0].contains("\"surname\":\"ERIKSSON\""));
    }

    @Test
    public void aDocumentWithoutThemIsAnMrzError() throws Exception {
        // With no lines, withText draws nothing and the photo shows only the bare card.
        assertEquals(Collections.singletonList(enmResult.mrzError), readMrz().results);
    }

    @Test
    public void backGivesBack() throws Exception {
        CameraHost host = new CameraHost().start(Workflow.MRZ_Detect);
        frmCameraScannermrz screen = host.nextScreen(frmCameraScannermrz.class).get();
        screen.onClickCardBack(null);
        idle();
        assertEquals(Collections.singletonList(enmResult.Back), host.results);
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void withoutTheCameraTheScreenCloses() throws Exception {
        // Clears DeviceCamera's static state, which outlives each test.
        DeviceCamera.held.clear();
        CameraHost host = new CameraHost().start(Workflow.MRZ_Detect);
        // The CameraHost constructor grants CAMERA, so the denial must come after it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        frmCameraScannermrz screen = host.nextScreen(frmCameraScannermrz.class).get();
        // Delivers the refusal straight to the screen, as if the user had declined the prompt.
        screen.onRequestPermissionsResult(101, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());

        Camera other = Camera.open(); // another app holds the camera
        screen = new CameraHost().start(Workflow.MRZ_Detect).nextScreen(frmCameraScannermrz.class).get();
        assertTrue(screen.isFinishing());
        // Frees the camera so the third case can open it.
        other.release();

        ActivityController<frmCameraScannermrz> c = new CameraHost().start(Workflow.MRZ_Detect)
                .nextScreen(frmCameraScannermrz.class);
        c.pause().stop().destroy(); // the system destroys the screen
        // Opening the camera again must not throw once the destroyed screen has let it go.
        Camera.open().release();
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void aDoubleTapTakesOnePhoto() throws Exception {
        DeviceCamera.held.clear();
        CameraHost host = new CameraHost().start(Workflow.MRZ_Detect);
        frmCameraScannermrz screen = host.nextScreen(frmCameraScannermrz.class).get();
        // A plain light frame with no text, so the only possible result is mrzError.
        picture = jpeg(turn(scene(720, 1280, LIGHT, null, null), 3));
        screen.onclick_TakeaPhoto(null);
        // The second tap comes before any idling; the assertion below expects exactly one result.
        screen.onclick_TakeaPhoto(null);
        waitFor(() -> !host.results.isEmpty());
        screen.onclick_TakeaPhoto(null); // after the photo, the camera is released
        assertEquals(Collections.singletonList(enmResult.mrzError), host.results);
    }
}
