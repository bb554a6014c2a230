package com.torrorel.othertools;

import static org.junit.Assert.assertEquals;

import com.torrorel.sdk.IdentityVerificationSDK_EventListener.enmResult;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.enmSendDataState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;

import standin.ServiceStandIn;

/** Liveness uploads that fail: a refused password, a broken video, a stopped server (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class SendDataToWebServiceTest {
    private CameraHost host;

    private String upload(String password, byte[] video) throws Exception {
        host.results.clear();
        host.states.clear();
        PublicVals.setDynamicPassword(password);
        PublicVals.setVideoData(video);
        new SendDataToWebService(host.app, host).Liveness_HTTP_SendData(true, false, false, false, false, false);
        CameraHost.waitFor(() -> !host.results.isEmpty() && host.states.size() == 3);
        return host.results + " " + PublicVals.getGlobalMessage();
    }

    @Test
    public void refusedPasswordBrokenVideoAndStoppedServer() throws Exception {
        host = new CameraHost();
        String password = AESCrypt.GnerateDynamicPassword(true);
        byte[] notAVideo = "not an mp4".getBytes();
        assertEquals("[Fail] Error(201): Not authenticated user", upload("0123456789abcdef0123456789abcdef", notAVideo));
        assertEquals("[Error] Error(415): video is not a valid MP4 with frames", upload(password, notAVideo));

        ServiceStandIn stopped = ServiceStandIn.start(0, null);
        stopped.stop();
        host.sdk.setBaseURL(stopped.baseUrl());
        assertEquals("[TimeOut] Time out...", upload(password, notAVideo));
        assertEquals(EnumSet.of(enmSendDataState.onStart, enmSendDataState.onFailure, enmSendDataState.onFinish), EnumSet.copyOf(host.states));
    }
}
