/*
 * Exercises IdentityVerificationSDK the way a host app does, checking which screens start, which
 * listener events arrive, what reaches the server and what the screens show. The calls covered are
 * Init with a key and listener, module plans and Start, upload settings and headers, string
 * loading, and styling. The listener records each callback as a string in events, and waitFor
 * polls that list while draining the main Looper. Many settings live in static PublicVals,
 * IdentityVerificationSDK_Interface and SDKStrings state shared across tests. So setUp forces the
 * licence check to its unrun state, restoreSharedSettings undoes common changes, and the styling
 * test restores its values in finally. Tests that need a running flow call passLicenceCheck to set
 * a passed check.
 */
package com.torrorel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PathEffect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torrorel.detect_liveface.camface;
import com.torrorel.detect_selfie.frm_getSelfie;
import com.torrorel.detect_voice.frmVoiceRecording;
import com.torrorel.othertools.AESCrypt;
import com.torrorel.othertools.PublicVals;
import com.torrorel.othertools.SDKStrings;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener.Workflow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Init, plans and Start, settings, texts and styling through IdentityVerificationSDK, as a host app calls it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdentityVerificationSDKTest {
    /**
     * A per-test folder, deleted afterwards, used for mkDir and the strings files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Callbacks in arrival order as "state X", "result X" or "mrz X". Tests compare or scan these
     * strings.
     */
    private final List<String> events = new ArrayList<>();
    private final IdentityVerificationSDK_EventListener listener = new IdentityVerificationSDK_EventListener() {
        @Override public void LiveSDK_onSendDataState(enmSendDataState state) { events.add("state " + state); }
        @Override public void LiveSDK_onResult(enmResult result) { events.add("result " + result); }
        @Override public void LiveSDK_onReadMRZ(enmResult result, String fields, String type, String label, String text, String box) { events.add("mrz " + result); }
    };
    private final IdentityVerificationSDK sdk = new IdentityVerificationSDK();
    /**
     * A started Robolectric Activity used as the host context. The screens it starts are read back
     * from its shadow.
     */
    private Activity host;

    @Before
    public void setUp() {
        // The state before the licence check has run.
        PublicVals.setInitedModel(false);
        PublicVals.setInitedResult(0);
        sdk.setCheckVPN(false); // this machine's own interfaces must not matter (StartVpnCheckTest checks it)
        // setup() drives the Activity through create, start and resume, so it can start other
        // screens.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restoreSharedSettings() {
        // Resets shared settings that tests change. It also reloads the strings from an object
        // with no real keys, after textsReachTheScreens loads its own.
        PublicVals.setReactMode(false);
        PublicVals.setActiveEngineMode3(false);
        PublicVals.setExternalFaceImage(null);
        sdk.HTTP_Header_clearParams();
        sdk.setActiveGetSent(true);
        sdk.setCheckVPN(true);
        SDKStrings.LoadStrings("{\"\":0}");
    }

    /**
     * Polls up to 1000 times with 10 ms sleeps, about 10 s, idling the main Looper each round so
     * posted callbacks run. On timeout it returns quietly and leaves the next assertion to fail.
     * The last idle runs anything posted after the condition became true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the state the SDK reads as a passed licence check: model inited and result 200.
     */
    private void passLicenceCheck() {
        PublicVals.setInitedModel(true);
        PublicVals.setInitedResult(200);
    }

    @Test
    public void initIsRefusedByTheLicenceCheck() throws Exception {
        // With the check state from setUp, Init reports INITError with code 101.
        sdk.Init(host, "demo-key", listener);
        waitFor(() -> !events.isEmpty());

        assertEquals(List.of("result INITError"), events);
        assertEquals(101, sdk.getInitErrorCode());
        assertEquals("Packege Name Locked", sdk.getInitErrorString());
        // The init error text is also copied into the global message.
        assertEquals("Packege Name Locked", sdk.getGlobalMessage());
    }

    @Test
    public void plansAndStart() throws Exception {
        // addModule returns the plan size. Adding Liveness_Detect again leaves it at 2, so the
        // plan holds no duplicates.
        assertEquals(1, sdk.addModule(Workflow.Liveness_Detect));
        assertEquals(2, sdk.addModule(Workflow.Selfie_Match));
        assertEquals(2, sdk.addModule(Workflow.Liveness_Detect));
        // removeModule also returns the new size.
        assertEquals(1, sdk.removeModule(Workflow.Selfie_Match));
        assertFalse(sdk.existModule(Workflow.Selfie_Match));
        sdk.clearModules();
        assertFalse(sdk.existModule(Workflow.Liveness_Detect));

        sdk.Init(host, "demo-key", listener);
        sdk.setActiveGetSent(false);
        sdk.addModule(Workflow.Liveness_Detect);
        sdk.addModule(Workflow.Selfie_Match);
        waitFor(() -> !events.isEmpty());
        // Drops Init's own INITError event so only Start's event is compared.
        events.clear();
        sdk.Start(); // the licence check refused Init
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("result INITError"), events);

        passLicenceCheck();
        sdk.Start(); // ShowNextFrom's order: the selfie comes before the liveness step
        // getNextStartedActivity takes the oldest started intent, which is the first screen Start
        // opened.
        Intent first = shadowOf(host).getNextStartedActivity();
        assertEquals(frm_getSelfie.class.getName(), first.getComponent().getClassName());
    }

    @Test
    public void theVoiceRecordingFollowsTheTwoSpeakerTakes() throws Exception {
        sdk.Init(host, "demo-key", listener);
        sdk.setActiveGetSent(false);
        sdk.addModule(Workflow.Speaker_Verify);
        sdk.addModule(Workflow.Voice_Record);
        passLicenceCheck();
        sdk.Start();
        // The voice recording screen is expected three times in a row. Each take sets voice data
        // and calls ShowNextFrom to move on, and the third is left open.
        for (int take = 1; take <= 3; take++) { // speaker step 1, step 2, then the voice recording
            Intent next = shadowOf(host).getNextStartedActivity();
            // A missing intent gives null, and the message names the take that did not start.
            assertEquals("screen " + take, frmVoiceRecording.class.getName(), next == null ? null : next.getComponent().getClassName());
            PublicVals.setVoiceData(new byte[] {(byte) take});
            if (take < 3) PublicVals.getLocalLiveSdkClass().ShowNextFrom();
        }
        // Clears the shared voice data for later tests.
        PublicVals.setVoiceData(null);
    }

    @Test
    public void mkDirMakesAMissingFolder() {
        File folder = new File(tmp.getRoot(), "videos/today");
        PublicVals.mkDir(folder.getPath());
        assertTrue(folder.isDirectory());
    }

    /**
     * Returns the text of a multipart part by field name, up to the next boundary, or null if
     * there is none. The name goes into the regex as is.
     */
    private static String multipartField(String body, String name) {
        Matcher m = Pattern.compile("(?s)name=\"" + name + "\".*?\r\n\r\n(.*?)\r\n--").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void settingsReachTheUploadAndTheLivenessScreen() throws Exception {
        // Concurrent because the server handler runs on its own thread while the test thread
        // reads.
        Map<String, String> seen = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Only the registerUser request is recorded, and every request gets the same
            // successful liveness reply.
            if (ex.getRequestURI().getPath().endsWith("registerUser")) {
                seen.put("tenant", String.valueOf(ex.getRequestHeaders().getFirst("X-Tenant")));
                seen.put("site", String.valueOf(ex.getRequestHeaders().getFirst("site")));
                seen.put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
                seen.put("path", ex.getRequestURI().getPath());
            }
            // The additionalheaders field is read back later through
            // getHTTP_Response_Additional_Headers.
            byte[] out = "{\"statusCode\":200,\"hasError\":false,\"data\":{\"liveness\":{\"isSpoof\":false}},\"additionalheaders\":\"extra\"}"
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            // A custom header that getHTTP_Response_Headers must return later.
            ex.getResponseHeaders().add("X-Answer", "a1");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        server.start();
        try {
            sdk.setParamEx("ReactMode"); // no send dialog, engine mode 3
            sdk.Init(host, "demo-key", listener);
            // Drains Init's licence event so only the upload's events remain.
            waitFor(() -> !events.isEmpty());
            events.clear();
            sdk.setBaseURL("http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
            sdk.setUserID("user-1");
            sdk.setKey2("k2");
            sdk.setKey3("k3");
            sdk.setKey4("k4");
            // An extra header that must reach the server with the upload.
            sdk.HTTP_Header_addParam("X-Tenant", "t1");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            // An 8x8 PNG given as the external face image. The request reports it as hasImage and
            // carries it as the image part.
            sdk.setExternalFaceImage(png.toByteArray());
            sdk.addModule(Workflow.Liveness_Detect);
            passLicenceCheck();
            sdk.Start(); // opens camface; a recorded video ends the step
            // Eight bytes laid out as an MP4 ftyp box header. ShowNextFrom then ends the liveness
            // step and starts the upload.
            PublicVals.setVideoData(new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
            PublicVals.getLocalLiveSdkClass().ShowNextFrom();
            // Waits for any result event, which is the upload's outcome.
            waitFor(() -> events.stream().anyMatch(e -> e.startsWith("result")));
        } finally {
            server.stop(0);
        }

        assertTrue(events.toString(), events.contains("result Success"));
        assertEquals("/api/registerUser", seen.get("path"));
        assertEquals("t1", seen.get("tenant"));
        // The site header carries the host app's package name.
        assertEquals(host.getPackageName(), seen.get("site"));
        String body = seen.get("body");
        assertTrue(body.contains("name=\"image\""));
        // The data part is AESCrypt-encoded, and DeCodeData turns it back into JSON.
        JSONObject data = new JSONObject(AESCrypt.DeCodeData(multipartField(body, "data")));
        assertEquals("user-1", data.getString("userID"));
        // setKey2, setKey3 and setKey4 arrive as key1, key2 and key3, each shifted down by one.
        assertEquals("k2 k3 k4", data.getString("key1") + " " + data.getString("key2") + " " + data.getString("key3"));
        assertTrue(data.getBoolean("hasImage"));
        // The engine mode chosen by ReactMode reaches the request as spoofSolution 3.
        assertEquals(3, data.getInt("spoofSolution"));
        assertEquals("extra", sdk.getHTTP_Response_Additional_Headers());
        assertTrue(Arrays.stream(sdk.getHTTP_Response_Headers()).anyMatch(h -> h.getName().equalsIgnoreCase("X-Answer") && h.getValue().equals("a1")));
        // No dialog was opened during the upload.
        assertNull(ShadowDialog.getLatestDialog());

        // The lock-screen option must make camface set FLAG_SECURE on its window. Camera
        // permission is granted so the screen can be created.
        sdk.setLivenessLockScreen(true);
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET);
        camface screen = Robolectric.buildActivity(camface.class).create().get();
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // The application ID chooses the logo: glogo (blue), plogo (purple), flogo (orange).
        int[] logoColours = {0xFF1976D2, 0xFFEF6C00, 0xFF7B1FA2};
        // Checks the top-left pixel of the logo for IDs 0, 1 and 2 against logoColours in that
        // order. ID 0 is set again afterwards.
        for (int id = 0; id < 3; id++) {
            sdk.setApplicationID(id);
            assertEquals(logoColours[id], PublicVals.getBitmapLogo(host).getPixel(0, 0));
        }
        sdk.setApplicationID(0);
    }

    /**
     * Builds the selfie screen fresh on each call, so it reads the strings loaded at that moment.
     */
    private static String selfieHeader() {
        frm_getSelfie screen = Robolectric.buildActivity(frm_getSelfie.class).create().get();
        return ((TextView) screen.findViewById(R.id.SelfieHeader)).getText().toString();
    }

    @Test
    public void textsReachTheScreens() throws Exception {
        // setStrings returns true when the JSON parses, and the header shows on the next screen
        // built.
        assertTrue(IdentityVerificationSDK_Interface.setStrings("{\"Selfie\":{\"header\":\"From setStrings\"}}"));
        assertEquals("From setStrings", selfieHeader());
        File file = tmp.newFile("strings.json");
        Files.writeString(file.toPath(), "{\"Selfie\":{\"header\":\"From a File\"}}");
        // Loading from a File and from a path string each replace the current texts.
        assertTrue(IdentityVerificationSDK_Interface.LoadStringsFromFile(file));
        assertEquals("From a File", selfieHeader());
        Files.writeString(file.toPath(), "{\"Selfie\":{\"header\":\"From a path\"}}");
        assertTrue(IdentityVerificationSDK_Interface.LoadStringsFromFile(file.getPath()));
        assertEquals("From a path", selfieHeader());

        // Cut-off JSON returns false and keeps the texts loaded before.
        assertFalse(IdentityVerificationSDK_Interface.setStrings("{\"Selfie\":{\"header\":"));
        assertEquals("From a path", selfieHeader());
    }

    @Test
    public void stylingReachesTheSelfieScreen() throws Exception {
        // Saves the static style values so that finally can put them back for other tests.
        int[] old = {IdentityVerificationSDK_Interface.getRecordButtonColor(), IdentityVerificationSDK_Interface.getRecordButtonStrokeColor(),
                IdentityVerificationSDK_Interface.getLivenessBackgroungColor(), IdentityVerificationSDK_Interface.getOvalColor(),
                IdentityVerificationSDK_Interface.getOvalStrokeSize()};
        PathEffect oldEffect = IdentityVerificationSDK_Interface.getOvalStrokePathEffect();
        try {
            IdentityVerificationSDK_Interface.setRecordButtonColor(0xFF112233);
            IdentityVerificationSDK_Interface.setRecordButtonStrokeColor(0xFF445566);
            IdentityVerificationSDK_Interface.setLivenessBackgroungColor(0xFF00FF00);
            IdentityVerificationSDK_Interface.setOvalColor(0xFFFF0000);
            IdentityVerificationSDK_Interface.setOvalStrokeSize(6);
            IdentityVerificationSDK_Interface.setOvalStrokePathEffect(null);

            sdk.Init(host, "demo-key", listener);
            sdk.setActiveGetSent(false);
            sdk.setSelfieState(IdentityVerificationSDK_EventListener.enmSelfieState.ssManual); // shows the shutter button
            sdk.addModule(Workflow.Selfie_Match);
            passLicenceCheck();
            sdk.Start();
            shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            // Builds the screen from the intent Start sent, so it gets the same extras.
            frm_getSelfie screen = Robolectric.buildActivity(frm_getSelfie.class, shadowOf(host).getNextStartedActivity()).setup().get();
            // Runs tasks posted while the screen was set up before its views are read.
            shadowOf(Looper.getMainLooper()).idle();

            Drawable button = screen.findViewById(R.id.btnTakeSelfie).getBackground();
            Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            // The background needs bounds before it can draw. At 100x100 the centre is (50, 50),
            // and (50, 4) lies 4 px below the top edge.
            button.setBounds(0, 0, 100, 100);
            button.draw(new Canvas(b));
            // The centre shows the fill colour, and the point near the top edge shows the stroke
            // colour.
            assertEquals(0xFF112233, b.getPixel(50, 50));
            assertEquals(0xFF445566, b.getPixel(50, 4));

            Bitmap oval = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ALLImageFaceForOval)).getDrawable()).getBitmap();
            int w = oval.getWidth();
            // The oval's top computed from the bitmap width. For a width of 1080: 1080/20 = 54,
            // times 9 is 486, times 1.6 is 777.6, divided by 7 is 111.08, truncated to 111, times
            // 4 is 444.
            int top = (int) (((w / 20) * 9) * 1.6f / 7) * 4;
            // The corner has the background colour. A pixel 6 px above the top has the oval
            // colour, and one 20 px below it is fully transparent.
            assertEquals(0xFF00FF00, oval.getPixel(1, 1));
            assertEquals(0xFFFF0000, oval.getPixel(w / 2, top - 6));
            assertEquals(0, oval.getPixel(w / 2, top + 20));

            // A whole drawable replaces the coloured button, and the same instance must show up as
            // its background.
            Drawable own = new ColorDrawable(0xFF0000FF);
            IdentityVerificationSDK_Interface.setRecordButtonBackgroung(own);
            frm_getSelfie again = Robolectric.buildActivity(frm_getSelfie.class).create().get();
            assertSame(own, again.findViewById(R.id.btnTakeSelfie).getBackground());
        } finally {
            IdentityVerificationSDK_Interface.setRecordButtonColor(old[0]);
            IdentityVerificationSDK_Interface.setRecordButtonStrokeColor(old[1]);
            IdentityVerificationSDK_Interface.setLivenessBackgroungColor(old[2]);
            IdentityVerificationSDK_Interface.setOvalColor(old[3]);
            IdentityVerificationSDK_Interface.setOvalStrokeSize(old[4]);
            IdentityVerificationSDK_Interface.setOvalStrokePathEffect(oldEffect);
            // Clears the custom button drawable as well.
            IdentityVerificationSDK_Interface.setRecordButtonBackgroung(null);
        }
    }

    @Test
    public void initResultTexts() {
        // Codes 201 and 504 have their own texts, while an unlisted code such as 7 gives "Init
        // Error(7)".
        PublicVals.setInitedResult(201);
        assertEquals("Already Inited", sdk.getInitErrorString());
        PublicVals.setInitedResult(504);
        assertEquals("Detection Model Loading Error", sdk.getInitErrorString());
        PublicVals.setInitedResult(7);
        assertEquals("Init Error(7)", sdk.getInitErrorString());
    }

    @Test
    public void baseUrlGetsOneTrailingSlash() {
        // A slash is added only when missing, so both forms end with exactly one.
        sdk.setBaseURL("http://127.0.0.1:9/api");
        assertEquals("http://127.0.0.1:9/api/", sdk.getBaseURL());
        sdk.setBaseURL("http://127.0.0.1:9/api/");
        assertEquals("http://127.0.0.1:9/api/", sdk.getBaseURL());
    }

    @Test
    public void headersRefuseUnequalLists() {
        sdk.HTTP_Header_addParam("A", "1");
        // Lists of unequal length are refused as a whole: nothing is added and the count stays 1.
        assertFalse(sdk.HTTP_Header_addParams(new String[] {"B", "C"}, new String[] {"2"}));
        assertEquals(1, sdk.HTTP_Header_getCount());
        assertTrue(sdk.HTTP_Header_addParams(new String[] {"B", "C"}, new String[] {"2", "3"}));
        // Names and values keep the order in which they were added.
        assertEquals(List.of("A", "B", "C"), Arrays.asList(sdk.HTTP_Header_getNames()));
        assertEquals(List.of("1", "2", "3"), Arrays.asList(sdk.HTTP_Header_getValues()));
        sdk.HTTP_Header_clearParams();
        assertEquals(0, sdk.HTTP_Header_getCount());
    }
}
