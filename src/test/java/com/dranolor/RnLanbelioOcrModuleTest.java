/*
 * Runs the OCR module end to end under Robolectric. The first native module starts the scanner
 * screen for a result, a drawn card is fed in as camera frames until the screen finishes, and the
 * result handed back to the host becomes a JavaScript event. Two more tests check that the screen
 * releases its camera when destroyed, and that it still opens and closes on back when the camera
 * can't be opened.
 */
package com.dranolor;

import android.app.Activity;
import android.hardware.Camera;
import android.view.KeyEvent;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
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
        // Events are appended as "name: data" with no separator, so the exact match below also
        // proves that only one event was sent.
        reactContext.setEventEmitter((name, data) -> events.append(name).append(": ").append(data));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming makes host the current activity, and the assertion below expects initCameraOcr
        // to start the screen from it.
        reactContext.onHostResume(host);

        ((RnLanbelioOcrModule) new RnLanbelioOcrPackage().createNativeModules(reactContext).get(0)).initCameraOcr();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        CameraScanner screen = Robolectric.buildActivity(CameraScanner.class, started.intent).setup().get();
        // The card's date is drawn too, but the expected event carries only the grouped number.
        CardCamera.showCardUntilFinished(screen, (Camera) ReflectionHelpers.getField(screen, "camera"), "6274121847052636", "1403/07");
        // The screen's result is passed back to the context by hand, under the same request code
        // 2.
        reactContext.onActivityResult(host, 2, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        assertEquals("ocrResult: 6274 1218 4705 2636", events.toString());
    }

    @Test
    public void aScreenDestroyedWithoutBackKeyOrResultReleasesTheCamera() {
        ActivityController<CameraScanner> screen = Robolectric.buildActivity(CameraScanner.class).setup();
        Camera camera = (Camera) ReflectionHelpers.getField(screen.get(), "camera");
        screen.pause().stop().destroy();
        assertEquals(true, shadowOf(camera).isReleased());
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = {ShadowYuvImageJpeg.class, BusyCamera.class})
    public void theScreenOpensWithoutACameraAndTheBackKeyClosesIt() {
        CameraScanner screen = Robolectric.buildActivity(CameraScanner.class).setup().get();
        // Both halves are sent because Activity's default back handling tracks the key-down and
        // acts on the key-up.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(true, screen.isFinishing());
    }
}
