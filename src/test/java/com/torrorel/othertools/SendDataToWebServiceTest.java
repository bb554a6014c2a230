/*
 * Drives SendDataToWebService.Liveness_HTTP_SendData against endpoints that fail, and checks the
 * results and send states reported to a CameraHost. upload() clears the host's recorded results
 * and states and puts the password and video into PublicVals. It then starts the send and waits
 * for a result and three states. The second test answers with a plain-text 502 from a local
 * HttpServer. It then inspects the multipart body that server received.
 */
package com.torrorel.othertools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import com.torrorel.sdk.IdentityVerificationSDK_EventListener.enmResult;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.enmSendDataState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.ServiceStandIn;

/** Liveness uploads that fail: a refused password, a broken video, a stopped server. */
@RunWith(RobolectricTestRunner.class)
public class SendDataToWebServiceTest {
    /**
     * Made anew in each test. It records results and states from the SDK callbacks and holds the
     * app and SDK objects given to the sender.
     */
    private CameraHost host;

    /**
     * Returns the results list followed by the global message, so one string checks both. Clearing
     * first keeps earlier calls out of the lists.
     */
    private String upload(String password, byte[] video) throws Exception {
        host.results.clear();
        host.states.clear();
        PublicVals.setDynamicPassword(password);
        PublicVals.setVideoData(video);
        new SendDataToWebService(host.app, host).Liveness_HTTP_SendData(true, false, false, false, false, false);
        // Three states are awaited because a failed send reports onStart, onFailure and onFinish,
        // as the last assertion shows.
        CameraHost.waitFor(() -> !host.results.isEmpty() && host.states.size() == 3);
        return host.results + " " + PublicVals.getGlobalMessage();
    }

    @Test
    public void refusedPasswordBrokenVideoAndStoppedServer() throws Exception {
        host = new CameraHost();
        String password = AESCrypt.GnerateDynamicPassword(true);
        byte[] notAVideo = "not an mp4".getBytes();
        // A fixed hex string that was not generated as a dynamic password is refused with code
        // 201, which maps to Fail.
        assertEquals("[Fail] Error(201): Not authenticated user", upload("0123456789abcdef0123456789abcdef", notAVideo));
        // With a generated password the server reads the upload and rejects the bytes as video
        // with code 415, which maps to Error.
        assertEquals("[Error] Error(415): video is not a valid MP4 with frames", upload(password, notAVideo));

        // Started and then stopped, so nothing answers at its base URL and the send ends in
        // TimeOut.
        ServiceStandIn stopped = ServiceStandIn.start(0, null);
        stopped.stop();
        host.sdk.setBaseURL(stopped.baseUrl());
        assertEquals("[TimeOut] Time out...", upload(password, notAVideo));
        // EnumSet.copyOf drops order and duplicates, so this checks only which states occurred.
        assertEquals(EnumSet.of(enmSendDataState.onStart, enmSendDataState.onFailure, enmSendDataState.onFinish), EnumSet.copyOf(host.states));
    }

    @Test
    public void aNonJsonErrorIsReportedAndTheCardFlagSendsTheCardFace() throws Exception {
        host = new CameraHost();
        String[] body = new String[1];
        HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", ex -> {
            // ISO-8859-1 maps each byte to one char, so the binary image part can be turned back
            // into its exact bytes below.
            body[0] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            // Answers with a body that is not JSON, 11 bytes long to match "Bad Gateway".
            ex.sendResponseHeaders(502, 11);
            try (OutputStream os = ex.getResponseBody()) { os.write("Bad Gateway".getBytes()); }
        });
        gateway.start();
        Bitmap card = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), selfie = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
        try {
            host.sdk.setBaseURL("http://127.0.0.1:" + gateway.getAddress().getPort() + "/api/");
            // The card face is needed because the fifth flag in the call below asks for it to be
            // sent.
            PublicVals.setFaceOnCard(card, card);
            PublicVals.setFaceOnSelfie(selfie);
            host.results.clear();
            PublicVals.setVideoData("not an mp4".getBytes());
            new SendDataToWebService(host.app, host).Liveness_HTTP_SendData(true, false, false, false, true, false);
            // Only a result is awaited here, and states are not checked.
            CameraHost.waitFor(() -> !host.results.isEmpty());
        } finally {
            // The shared images in PublicVals are cleared even if the wait fails, so later tests
            // see none.
            gateway.stop(0);
            PublicVals.setFaceOnCard(null, null);
            PublicVals.setFaceOnSelfie(null);
        }
        // A non-JSON error reply is reported as SendError.
        assertEquals("[SendError]", host.results.toString());
        // Captures the content of the part named image, up to the next boundary.
        Matcher image = Pattern.compile("(?s)name=\"image\".*?\r\n\r\n(.*?)\r\n--").matcher(body[0]);
        assertTrue(image.find());
        // The card's PNG at quality 100 equals EncryptBytesBuffer applied to the received part.
        // That ties the image field to the 4x4 card face, not the 6x6 selfie.
        assertArrayEquals(PublicVals.getPNGFromBitmap(card, 100), AESCrypt.EncryptBytesBuffer(image.group(1).getBytes(StandardCharsets.ISO_8859_1)));
    }
}
