/*
 * Exercises the liveness screen end to end under Robolectric. LivenessCamera supplies a front
 * camera and a surface that can be drawn on, and CameraHost starts the SDK with Liveness_Detect
 * and hands back each screen. Frames placed relative to the oval drive face detection and
 * recording. The tests cover a full run whose video is uploaded, and early endings for no face,
 * several faces, timeout and Back. They also cover the permission dialog's pause, the hint sound
 * and timer, and the error reported when the upload gets a non-JSON answer.
 */
package com.torrorel.detect_liveface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torrorel.othertools.CameraHost;
import com.torrorel.othertools.PublicVals;
import com.torrorel.othertools.SDKStrings;
import com.torrorel.othertools.SendDataDialog;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.Workflow;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.enmResult;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.enmSendDataState;
import com.torrorel.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.TimerTask;
import java.util.EnumSet;
import java.util.List;

/** The liveness screen, its camera, the engine's face check and the video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {LivenessCamera.Frames.class, LivenessCamera.Display.class, CameraHost.DeviceBitmap.class,
        CameraHost.PictureCamera.class, CameraHost.Nv21ToJpeg.class})
public class camfaceTest {
    // Set by start, so the helpers and the tests share the running host and its screen.
    private CameraHost host;
    private camface screen;

    @Before
    public void phone() {
        // INTERNET is granted for the uploads, and before every test the front camera is
        // registered for both camera APIs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        LivenessCamera.addFrontCamera();
    }

    /** Start with Liveness_Detect planned, then the screen's Start button; camera2 or Camera1. */
    private void start(boolean camera2) throws Exception {
        host = new CameraHost();
        if (!camera2) PublicVals.setUseCamea2(false); // Init's choice below Android 7
        host.start(Workflow.Liveness_Detect);
        ActivityController<camface> c = host.nextScreen(camface.class);
        screen = c.get();
        // The check begins only when Start is pressed; the tests show frames after this.
        screen.findViewById(R.id.START_CAMERA).performClick();
    }

    /** A face filling 80% of the oval the screen shows, moved dx pixels sideways. */
    private static BufferedImage goodFrame(int dx) {
        // The face is sized and placed from the oval's rect on the 720x1280 image; its centre
        // offset is taken from the image centre 360,640, which frame maps to sensor coordinates.
        Rect r = PublicVals.getOvalRectOnImage();
        // For an oval of 400x500 centred at 360,640, the face is 320x400 with an offset of dx,0.
        return LivenessCamera.frame(r.width() * 4 / 5, r.height() * 4 / 5, r.centerX() - 360 + dx, r.centerY() - 640, false);
    }

    @Test
    public void goodFramesBecomeTheVideoThatIsUploaded() throws Exception {
        start(true);
        int shown = 0;
        // Up to 80 frames are shown, the face moving 30 pixels left and right on alternate frames;
        // the number shown is later matched against the video's samples.
        while (!screen.isFinishing() && shown < 80)
            LivenessCamera.show(goodFrame(shown++ % 2 == 0 ? -30 : 30));

        assertTrue(screen.isFinishing());
        // Each frame shown before the screen finished became exactly one video sample.
        assertEquals(shown, VideorecTest.samples(PublicVals.getVideoData()).size());
        // The upload runs off the main thread; waiting for a result and three send states keeps
        // the checks from reading the lists while it still runs.
        CameraHost.waitFor(() -> !host.results.isEmpty() && host.states.size() == 3);
        assertEquals("[Success]", host.results.toString());
        // the sentence fetched at Start went into the upload
        assertFalse(PublicVals.getSentenceBody1().isEmpty());
        assertEquals(PublicVals.getSentenceBody1(), CameraHost.server().lastData("registerUser").get("sentence1"));
        // the send dialog went through its steps and closed; the listener saw the send states
        assertEquals(EnumSet.of(enmSendDataState.onStart, enmSendDataState.onSuccess, enmSendDataState.onFinish), EnumSet.copyOf(host.states));
        // The latest dialog is the send dialog, with each step mark visible and the send text on
        // the third step.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SendDataDialog);
        assertFalse(d.isShowing());
        for (int id : new int[] {R.id.imgSep1, R.id.imgSep2, R.id.imgSep3, R.id.btnSep4})
            assertEquals(View.VISIBLE, d.findViewById(id).getVisibility());
        assertEquals(SDKStrings.getSendingDialog_send(), ((TextView) d.findViewById(R.id.txtSep3)).getText().toString());
    }

    /** Once a good frame has started the recording, the frames given end it early. */
    private enmResult endEarly(boolean camera2, BufferedImage frame) throws Exception {
        start(camera2);
        // One good frame starts the recording; at most 10 of the given frames then follow, and the
        // screen must finish within them.
        LivenessCamera.show(goodFrame(0));
        for (int i = 0; i < 10 && !screen.isFinishing(); i++)
            LivenessCamera.show(frame);
        assertTrue(screen.isFinishing());
        CameraHost.waitFor(() -> !host.results.isEmpty());
        // Only the first reported result is returned.
        return host.results.get(0);
    }

    @Test
    public void missingOrSeveralFacesTimeOutAndBackEndTheCheck() throws Exception {
        // No face on Camera1 gives FaceNotFind, and two faces on camera2 give MultiFacefound, so
        // both camera paths are covered.
        assertEquals(enmResult.FaceNotFind, endEarly(false, LivenessCamera.frame(0, 0, 0, 0, false)));
        // twice adds a second skin oval at the top rows of the sensor image, beside the main face.
        assertEquals(enmResult.MultiFacefound, endEarly(true, LivenessCamera.frame(300, 420, 0, 60, true)));

        start(true);
        LivenessCamera.show(goodFrame(0));
        // Backdating the recording start by cMaxTimeOutFirst plus one second makes the next frame
        // find the first timeout passed.
        PublicVals.setStartRecordeTime(System.currentTimeMillis() - PublicVals.cMaxTimeOutFirst - 1000);
        LivenessCamera.show(goodFrame(0));
        CameraHost.waitFor(() -> !host.results.isEmpty());
        assertEquals(enmResult.TimeOut, host.results.get(0));

        start(true);
        screen.onBackPressed();
        CameraHost.idle();
        assertTrue(screen.isFinishing());
        // Back before any frame reports Back alone.
        assertEquals("[Back]", host.results.toString());
    }

    @Test
    public void thePermissionDialogsPauseKeepsTheScreenAndStartAfterCloseIsIgnored() throws Exception {
        host = new CameraHost();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        host.start(Workflow.Liveness_Detect);
        ActivityController<camface> c = host.nextScreen(camface.class);
        c.pause(); // the system's permission dialog covers the screen
        assertFalse(c.get().isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant arrives while the screen is paused, and the resume follows it.
        c.get().onRequestPermissionsResult(101, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        c.resume();
        CameraHost.idle();
        assertFalse(c.get().isFinishing());
        // A single fragment after the grant and the resume shows that a second one was not added.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());

        start(false);
        screen.findViewById(R.id.EditSendButton).performClick(); // close, then a late Start
        screen.findViewById(R.id.START_CAMERA).performClick();
        CameraHost.idle();
        // Only Back is reported, so the Start press after closing added no result.
        assertEquals("[Back]", host.results.toString());
    }

    private static int openFiles() {
        // Counts this process's open file descriptors through /proc, which exists only on
        // Linux-like hosts.
        return new File("/proc/self/fd").list().length;
    }

    @Test
    public void theHintSoundPlaysOncePerHintAndTheOvalStopsWithTheScreen() throws Exception {
        int[] plays = {0};
        // Each media source the player prepares bumps plays, so plays counts how many sounds were
        // loaded.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            plays[0]++;
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        host = new CameraHost();
        host.sdk.setActiveSound(true);
        host.start(Workflow.Liveness_Detect);
        ActivityController<camface> c = host.nextScreen(camface.class);
        OvalViewCalss oval = PublicVals.getOvalViewCalss();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        oval.draw(canvas);
        int files = openFiles();
        for (int i = 0; i < 20; i++) { // the timer's redraws: the same hint 10 times, then 10 new ones
            PublicVals.setOvaleHint(i < 10 ? "Hold steady" : "Hint " + i, new byte[] {1, 2, 3});
            oval.draw(canvas);
        }
        host.sdk.setActiveSound(false);
        // One play for the first hint and one for each of the ten new hints makes 11.
        assertEquals(11, plays[0]);
        // Fewer than 5 new descriptors after 20 redraws shows that the per-hint sounds do not keep
        // files open.
        assertTrue(openFiles() - files < 5);

        c.pause().stop().destroy();
        // mHintTask is private, so it is read by reflection.
        java.lang.reflect.Field task = OvalViewCalss.class.getDeclaredField("mHintTask");
        task.setAccessible(true);
        // TimerTask.cancel returns true only when it stops a pending run, so false means
        // destroying the screen had already stopped the hint task.
        assertFalse("the hint timer still runs", ((TimerTask) task.get(oval)).cancel());
    }

    @Test
    public void aNonJsonAnswerToTheVideoUploadIsReported() throws Exception {
        // A local server on a free loopback port answers every path with 502 and the 11-byte body
        // Bad Gateway.
        HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", ex -> {
            ex.sendResponseHeaders(502, 11);
            try (OutputStream os = ex.getResponseBody()) { os.write("Bad Gateway".getBytes()); }
        });
        gateway.start();
        List<PublicVals.enmliveness_Result> got = new ArrayList<>();
        try {
            wrapper_liveness wrapper = new wrapper_liveness();
            // The callback records each liveness result; a plain activity is set up only to host
            // the wrapper.
            wrapper.GataLiveness_INIT(Robolectric.buildActivity(Activity.class).setup().get(), false, "k", (r, f) -> got.add(r));
            // The base URL is set after INIT so that the upload goes to the local server.
            PublicVals.setBaseURL("http://127.0.0.1:" + gateway.getAddress().getPort() + "/api/");
            wrapper.check_liveness_face(true);
            File video = new File(PublicVals.getVideoFullFileName());
            // The video file is given a few bytes so FinishView has a file to send.
            Files.write(video.toPath(), "an mp4".getBytes());
            wrapper.FinishView(true);
            // The main looper runs for a second of clock time, and then the test waits for the
            // callback from the upload.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            CameraHost.waitFor(() -> !got.isEmpty());
        } finally {
            // The server stops even when the wait fails, which frees the port.
            gateway.stop(0);
        }
        // The 502 text body yields exactly one SEND_ERROR result.
        assertEquals("[SEND_ERROR]", got.toString());
    }
}
