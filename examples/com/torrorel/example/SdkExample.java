/*
 * Drives the SDK once from a plain Robolectric activity. It starts a ServiceStandIn server, then
 * initialises the SDK with a listener that only prints, points the SDK at the server, adds the
 * workflow steps and calls Start. It then pumps the main looper and prints every result getter.
 * The server is stopped in the finally block whatever happens in between.
 */
package com.torrorel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.torrorel.sdk.IdentityVerificationSDK;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/**
 * Plays the host app of the SDK: an Activity creates IdentityVerificationSDK, calls Init with a
 * listener that prints every callback, points the SDK at the web service stand-in, plans the steps
 * given by -Dsteps (comma-separated Workflow names), calls Start and prints what comes back.
 * The licence check (native Init) refuses, so Init and Start report INITError.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    @Test
    public void run() throws Exception {
        // Stopped in the finally block, so a throwing Init, an unknown step name or a failing
        // getter still shuts the server down.
        ServiceStandIn server = ServiceStandIn.start(0, null);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            IdentityVerificationSDK sdk = new IdentityVerificationSDK();
            // The key comes from -Dkey, with demo-key as the default. The listener only prints, so
            // each outcome shows up in the output rather than as a test failure.
            sdk.Init(activity, System.getProperty("key", "demo-key"), new IdentityVerificationSDK_EventListener() {
                @Override
                public void LiveSDK_onSendDataState(enmSendDataState state) {
                    System.out.println("LiveSDK_onSendDataState: " + state);
                }

                @Override
                public void LiveSDK_onResult(enmResult result) {
                    System.out.println("LiveSDK_onResult: " + result);
                }

                @Override
                public void LiveSDK_onReadMRZ(enmResult result, String fields, String type, String label, String text, String box) {
                    System.out.println("LiveSDK_onReadMRZ: " + result + " " + fields + " " + type + " " + label + " " + text + " " + box);
                }
            });
            // Set after Init and before any step is added or Start is called.
            sdk.setBaseURL(server.baseUrl());
            // Each comma-separated -Dsteps entry is trimmed and passed to Workflow.valueOf, so
            // -Dsteps="A, B" adds A then B. A name that is not a Workflow constant throws
            // IllegalArgumentException and ends the run.
            for (String step : System.getProperty("steps", "Liveness_Detect").split(",")) {
                System.out.println("addModule(" + step.trim() + ") -> " + sdk.addModule(IdentityVerificationSDK_EventListener.Workflow.valueOf(step.trim())));
            }
            sdk.Start();
            // Fifty looper idles with 10 ms sleeps give about half a second, so work that Start
            // posts to the main thread runs before the getters are read.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            System.out.println("getInitErrorCode: " + sdk.getInitErrorCode());
            System.out.println("getInitErrorString: " + sdk.getInitErrorString());
            System.out.println("getImage_Liveness_SimapleFrame: " + size(sdk.getImage_Liveness_SimapleFrame()));
            System.out.println("getImage_Selfie_Face: " + size(sdk.getImage_Selfie_Face()));
            System.out.println("getImage_Card_Card: " + size(sdk.getImage_Card_Card()));
            System.out.println("getImage_Card_Face: " + size(sdk.getImage_Card_Face()));
            System.out.println("getImage_MRZ_Card: " + size(sdk.getImage_MRZ_Card()));
            // The voice is printed as a byte count, or none when the getter returns null.
            byte[] voice = sdk.getImage_Speaker_Voice();
            System.out.println("getImage_Speaker_Voice: " + (voice == null ? "none" : voice.length + " bytes"));
        } finally {
            server.stop();
        }
    }

    /**
     * Formats a bitmap as width x height, for example 640x480, or as none when the getter returned
     * null.
     */
    private static String size(Bitmap image) {
        return image == null ? "none" : image.getWidth() + "x" + image.getHeight();
    }
}
