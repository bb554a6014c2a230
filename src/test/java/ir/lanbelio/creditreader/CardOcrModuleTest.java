/*
 * Runs CardOcrModule.scanCard through its scanner screen under Robolectric, with native graphics
 * and a JPEG shadow for YuvImage. The module comes from CardOcrPackage, and the camera permission
 * is granted before each test. Every settlement of the shared promise is appended to settled: the
 * card and date for a resolve, the code for a reject. openScanner resumes the host, calls
 * scanCard, checks that CameraScanner was started for a result and builds that screen.
 * returnResult then passes the screen's result back to React Native under request code 2.
 */
package ir.lanbelio.creditreader;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.KeyEvent;

import cardscan.CardCamera;
import cardscan.ShadowYuvImageJpeg;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowYuvImageJpeg.class)
public class CardOcrModuleTest {
    private final ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final StringBuilder settled = new StringBuilder();
    private final Promise promise = new Promise() {
        public void resolve(Object value) {
            // The resolved value is a map; only its card and date entries are recorded, joined by
            // " | ".
            WritableMap map = (WritableMap) value;
            settled.append(map.getString("card")).append(" | ").append(map.getString("date"));
        }
        public void reject(String code, String message) { settled.append(code); }
        public void reject(String code, Throwable throwable) { settled.append(code); }
        public void reject(String code, String message, Throwable throwable) { settled.append(code); }
    };
    private CardOcrModule module;

    @Before
    public void setUp() throws Exception {
        // Granted to the application before each test so the scanner's camera use is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        module = (CardOcrModule) new CardOcrPackage().createNativeModules(reactContext).get(0);
    }

    /** Opens the scanner screen from the host and hands its result back to React Native. */
    private CameraScanner openScanner() {
        reactContext.onHostResume(host);
        module.scanCard(promise);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CameraScanner.class.getName(), started.intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume, so its mCamera field is set by
        // the time the tests read it.
        return Robolectric.buildActivity(CameraScanner.class, started.intent).setup().get();
    }

    private void returnResult(CameraScanner screen) {
        // Request code 2 is handed back together with the screen's own result code and intent.
        reactContext.onActivityResult(host, 2, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void scanCardResolvesTheCardAndDateReadFromTheCameraFrames() throws Exception {
        CameraScanner screen = openScanner();
        // Feeds camera frames showing the given card number and date through the screen's mCamera
        // until the screen finishes.
        CardCamera.showCardUntilFinished(screen, (Camera) ReflectionHelpers.getField(screen, "mCamera"), "6219861023456782", "1403/07");
        returnResult(screen);
        // The 16 digits come back grouped in fours, and the date comes back unchanged.
        assertEquals("6219 8610 2345 6782 | 1403/07", settled.toString());
    }

    @Test
    public void scanCardRejectsOnBackKeyAndWithoutActivity() {
        CameraScanner screen = openScanner();
        // Both the down and the up event are dispatched; on the pair the screen finishes and
        // returns a cancel.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(true, screen.isFinishing());
        returnResult(screen);
        assertEquals("E_PICKER_CANCELLED", settled.toString());

        settled.setLength(0);
        // With no current activity, scanCard rejects at once without starting a screen.
        reactContext.onHostResume(null);
        module.scanCard(promise);
        assertEquals("E_ACTIVITY_DOES_NOT_EXIST", settled.toString());
    }

    @Test
    public void aScreenDestroyedWithoutBackKeyOrResultReleasesTheCamera() {
        reactContext.onHostResume(host);
        module.scanCard(promise);
        ActivityController<CameraScanner> screen =
                Robolectric.buildActivity(CameraScanner.class, shadowOf(host).getNextStartedActivityForResult().intent).setup();
        Camera camera = (Camera) ReflectionHelpers.getField(screen.get(), "mCamera");
        // Destroying the screen without a back key or a result must still release the camera.
        screen.pause().stop().destroy();
        assertEquals(true, shadowOf(camera).isReleased());
    }
}
