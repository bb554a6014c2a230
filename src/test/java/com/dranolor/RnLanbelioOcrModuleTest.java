package com.dranolor;

import android.app.Activity;
import android.hardware.Camera;

import cardscan.CardCamera;
import cardscan.ShadowYuvImageJpeg;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowYuvImageJpeg.class)
public class RnLanbelioOcrModuleTest {

    @Test
    public void initCameraOcrSendsTheScannedNumberAsOcrResultEvent() throws Exception {
        ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        StringBuilder events = new StringBuilder();
        reactContext.setEventEmitter((name, data) -> events.append(name).append(": ").append(data));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext.onHostResume(host);

        ((RnLanbelioOcrModule) new RnLanbelioOcrPackage().createNativeModules(reactContext).get(0)).initCameraOcr();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        CameraScanner screen = Robolectric.buildActivity(CameraScanner.class, started.intent).setup().get();
        CardCamera.showCardUntilFinished(screen, (Camera) ReflectionHelpers.getField(screen, "camera"), "6274121847052636", "1403/07");
        reactContext.onActivityResult(host, 2, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        assertEquals("ocrResult: 6274 1218 4705 2636", events.toString());
    }
}
