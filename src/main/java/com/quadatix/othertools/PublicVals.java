/*
 * Holds, in static fields, the state of one face-capture session shared across the SDK. This
 * includes license keys, theme colours and messages, captured frames, bitmaps, audio and image
 * bytes, the current activity and views, the camera fragment, the detector and the check flags. It
 * also offers helpers for device details, network and VPN checks, reading a recorded file and
 * finding resources by reflection. Other code writes through the setters and reads through the
 * getters, so every caller in the process sees the same values. reset() clears only the view,
 * detector and camera references and the two progress states. Several helpers dereference state
 * set earlier: setContext must come before getVideoFilePath, getResourceId and getLogoDrawable;
 * setActivity before getAppPackageName; setLiveSdk before finishAndNext; setOvalView before
 * showLargeOval; setTextureView before getTextureRect. Otherwise they throw NullPointerException.
 */
package com.quadatix.othertools;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadatix.detect_liveface.LiveDetector;
import com.quadatix.detect_liveface.OvalView;
import com.quadatix.detect_liveface.camera.fragment.AutoFitTextureView;
import com.quadatix.detect_liveface.camera.fragment.Camera1Fragment;
import com.quadatix.detect_liveface.camera.fragment.Camera2Fragment;
import com.quadatix.detect_liveface.camface;
import com.quadatix.sdk.LiveSDK;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Every member is static, so one set of values serves the whole process and a second session
 * overwrites the first.
 */
public final class PublicVals {

    /**
     * Source for the movies directory in getVideoFilePath and for the package name that
     * getResourceId searches; it stays null until setContext is called.
     */
    private static Context context = null;
    private static boolean initialized;
    private static boolean finished;
    private static boolean paused;

    private static long timestamp;
    /**
     * Latest camera frame as handed to setFrameData; the array reference is stored as given.
     */
    private static byte[] frameData;
    private static byte[] voiceData;
    /**
     * Written only together with voiceData in setVoiceData, so the two always describe the same
     * recording.
     */
    private static enmVoiceRecord voiceRecord;
    private static Bitmap bitmap;
    private static Activity activity;
    private static Activity previousActivity;
    private static Rect previewRect;
    private static Button button;
    private static LinearLayout layout;
    private static RelativeLayout relativeLayout;
    private static TextView textView;
    /**
     * Updated by showText even when no label is attached, so it records the last requested text.
     */
    private static String shownText = "";
    private static OvalView ovalView;
    /**
     * Public, and read directly by getTextureRect, which needs it set and laid out.
     */
    public static AutoFitTextureView textureView;
    private static camface camFace;
    private static Camera1Fragment cameraFragment;
    private static Camera2Fragment altCameraFragment;
    /**
     * Public, so a direct assignment skips the defensive copy that setCapturedBitmap makes.
     */
    public static Bitmap capturedBitmap;
    private static Bitmap leftBitmap = null;
    private static Bitmap rightBitmap = null;
    private static LoadingDialog listener;
    private static Rect faceBox;
    private static LiveDetector detector;
    public static int mode = 1;
    private static enmFaceResult faceResult;
    /**
     * Holds its own copy of the bytes from the last stream passed to setImageStream, never the
     * caller's stream object.
     */
    private static ByteArrayOutputStream imageStream;
    private static LiveSDK liveSdk;
    /**
     * Selects the website in openWebsite and the logo in getLogoDrawable: 0 and 2 each have their
     * own choice, and any other value gets a third shared one.
     */
    private static int theme = 0;

    /**
     * Decides which of the two fragment slots getCameraFragment and setCameraFragment use;
     * changing it between a set and a get returns the other slot.
     */
    public static boolean useSecondFragment;
    public static CallbackHandler callbackHandler;
    /**
     * Starts at First; reset and resetRecordingState both put it back there.
     */
    private static enmRecordeState recordState = enmRecordeState.First;

    private static String description = "";
    private static String licenseKey;
    private static String secondKey;
    private static String thirdKey;
    private static String title;
    private static String primaryMessage;
    private static String secondaryMessage;

    /**
     * Default theme colours, parsed once from hex strings when the class loads; the colour setters
     * replace them with any packed int.
     */
    private static int primaryColor = Color.parseColor("#212142");
    private static int primaryTextColor = Color.parseColor("#FFFFFF");
    private static int secondaryColor = Color.parseColor("#212142");
    private static int secondaryTextColor = Color.parseColor("#FFFFFF");
    private static int accentColor = Color.parseColor("#0000FF");

    /**
     * Created only by setConfig, so it is null until that call.
     */
    private static SdkConfig config;
    private static boolean vpnDetected;

    public static int cnt = 0;

    private static boolean ready = false;
    /**
     * One-shot text: popPendingText hands it out once and then empties it.
     */
    private static String pendingText = "";
    /**
     * 0 means the next nextAlternateMessage call returns the primary message, and 1 means it
     * returns the secondary one.
     */
    private static int alternateIndex = 0;

    /**
     * Parallel arrays where entry i of the texts belongs to entry i of the values; getChoiceCount
     * treats them as empty unless both exist with equal length.
     */
    private static String[] choiceTexts = null;
    private static String[] choiceValues = null;
    public static int productType = 1;
    public static boolean busy;

    /**
     * Every check starts enabled; of these, setProductType alters only spoofEnabled.
     */
    public static boolean ovalEnabled = true;
    public static boolean faceCheckEnabled = true;
    public static boolean gazeEnabled = true;
    public static boolean moveEnabled = true;
    public static boolean smileEnabled = true;
    public static boolean spoofEnabled = true;

    /**
     * Null until reset or setFaceVideoState runs; reset puts it at fvsZoom.
     */
    private static FaceVideoState faceVideoState;
    public static boolean active;
    public static  long maxTimeout = 10000L;
    public static  long defaultTimeout = 5000L;

    /**
     * Clears the UI, detector and camera references and returns the video and record states to
     * their first values. Keys, colours, messages, bitmaps, byte buffers, flags and the activity
     * are left as they were. After this, showText still stores its text but skips the label,
     * because textView is null.
     */
    public static void reset() {
        listener = null;
        layout = null;
        detector = null;
        textView = null;

        faceVideoState = FaceVideoState.fvsZoom;
        recordState = enmRecordeState.First;
        camFace = null;
        cameraFragment = null;
        altCameraFragment = null;
    }

    public static void release() {}

    public static void markFinished() {
        finished = true;
    }

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    public static void setPaused(boolean value) {
        paused = value;
    }

    public static boolean isDebugMode() {
        return false;
    }

    public static boolean isNotSupported() {
        return false;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isFinished() {
        return finished;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static String getLicenseKey() {
        return licenseKey;
    }

    public static void setLicenseKey(String licenseKey1) {
        licenseKey = licenseKey1;
    }

    public static String getSecondKey() {
        return secondKey;
    }

    public static void setSecondKey(String secondKey1) {
        secondKey = secondKey1;
    }

    public static String getThirdKey() {
        return thirdKey;
    }

    public static void setThirdKey(String thirdKey1) {
        thirdKey = thirdKey1;
    }

    public static String getDescription() {
        return description;
    }

    public static void setDescription(String description1) {
        // Maps null to an empty string; with the empty initial value, getDescription never returns
        // null.
        description = (description1 != null) ? description1 : "";
    }

    public static int getPrimaryColor() {
        return primaryColor;
    }

    public static void setPrimaryColor(int color) {
        primaryColor = color;
    }

    public static int getPrimaryTextColor() {
        return primaryTextColor;
    }

    public static void setPrimaryTextColor(int color) {
        primaryTextColor = color;
    }

    public static int getSecondaryColor() {
        return secondaryColor;
    }

    public static void setSecondaryColor(int color) {
        secondaryColor = color;
    }

    public static int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public static void setSecondaryTextColor(int color) {
        secondaryTextColor = color;
    }

    public static int getAccentColor() {
        return accentColor;
    }

    public static void setAccentColor(int color) {
        accentColor = color;
    }

    public static String getPrimaryMessage() {
        return primaryMessage;
    }

    public static String getSecondaryMessage() {
        return secondaryMessage;
    }

    /**
     * Stores the title alongside the primary message; the secondary message is left unchanged.
     */
    public static void setPrimaryMessage(String title1, String primary) {
        primaryMessage = primary;
        title = title1;
    }

    public static void setConfig(String u, String p, String d, String n) {
        config = new SdkConfig(u, p, d, n);
    }

    public static SdkConfig getConfig() {
        return config;
    }

    public static void setVpnDetected(boolean detected) {
        vpnDetected = detected;
    }

    public static boolean isVpnDetected() {
        return vpnDetected;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean value) {
        ready = value;
    }

    /**
     * Returns the stored text and empties it. For example, after setPendingText("a") the first
     * call gives "a" and a second call gives "" until the text is set again.
     */
    public static String popPendingText() {
        String text = pendingText;
        pendingText = "";
        return text;
    }

    public static void setPendingText(String text) {
        pendingText = text;
    }

    public static boolean isUseSecondFragment() {
        return useSecondFragment;
    }

    public static void setUseSecondFragment(boolean value) {
        useSecondFragment = value;
    }

    public static String[] getChoiceTexts() {
        return choiceTexts;
    }

    public static String[] getChoiceValues() {
        return choiceValues;
    }

    public static int getProductType() {
        return productType;
    }

    /**
     * Stores the type and sets spoof checking from it: types 1, 3 and 4 turn it on and 2 turns it
     * off. Any other value is stored but leaves spoofEnabled as it was.
     */
    public static void setProductType(int productType1) {
        if ("com.quadatix.sdk".toLowerCase().lastIndexOf("present") > 0) {
            productType1 = 4;
        }
        productType = productType1;
        switch (productType1) {
            case 1:
                spoofEnabled = true;
                break;
            case 2:
                spoofEnabled = false;
                break;
            case 3:
                spoofEnabled = true;
                break;
            case 4:
                spoofEnabled = true;
                break;
            default:
                break;
        }
    }

    /**
     * Alternates on each call, giving primary, secondary, primary and so on, and returns null for
     * any message that was never set. resetAlternate makes the next call return the primary
     * message again.
     */
    public static String nextAlternateMessage() {
        if (alternateIndex == 0) {
            alternateIndex = 1;
            return primaryMessage;
        } else {
            alternateIndex = 0;
            return secondaryMessage;
        }
    }

    public static void resetAlternate() {
        alternateIndex = 0;
    }

    public static byte[] getFrameData() {
        return frameData;
    }

    public static void setFrameData(byte[] data) {
        frameData = data;
    }

    public static void setVoiceData(byte[] data, enmVoiceRecord record) {
        voiceData = data;
        voiceRecord = record;
    }

    public static byte[] getVoiceData() {
        return voiceData;
    }

    /**
     * Replaces both arrays at once and stores the caller's arrays as given; pass arrays of equal
     * length, or getChoiceCount reports no choices.
     */
    public static void setChoices(String[] texts, String[] values) {
        if (choiceTexts != null) {
            choiceTexts = null;
        }
        if (choiceValues != null) {
            choiceValues = null;
        }
        System.gc();
        choiceTexts = texts;
        choiceValues = values;
    }

    /**
     * Returns 0 when either array is missing or the lengths differ. For example, 3 texts with 2
     * values give 0, while 3 texts with 3 values give 3.
     */
    public static int getChoiceCount() {
        if (choiceTexts == null || choiceValues == null || choiceValues.length != choiceTexts.length)
            return 0;
        return choiceTexts.length;
    }

    public static CallbackHandler getCallbackHandler() {
        return callbackHandler;
    }

    public static void setCallbackHandler(CallbackHandler handler) {
        callbackHandler = handler;
    }

    public static int getTheme() {
        return theme;
    }

    public static void setTheme(int theme1) {
        theme = theme1;
    }

    public static void setOvalEnabled(boolean ovalEnabled1) {
        ovalEnabled = ovalEnabled1;
    }

    public static void setFaceCheckEnabled(boolean faceCheckEnabled1) {
        faceCheckEnabled = faceCheckEnabled1;
    }

    public static boolean isFaceCheckEnabled() {
        return faceCheckEnabled;
    }

    public static boolean isGazeEnabled() {
        return gazeEnabled;
    }

    public static boolean isMoveEnabled() {
        return moveEnabled;
    }

    public static boolean isSmileEnabled() {
        return smileEnabled;
    }

    public static boolean isSpoofEnabled() {
        return spoofEnabled;
    }

    /**
     * Does nothing for a null activity; otherwise it finishes that activity and then asks the
     * stored LiveSDK to show the next screen.
     */
    public static void finishAndNext(Activity activityLocal) {
        if (activityLocal != null) {
            activityLocal.finish();
            liveSdk.ShowNextFrom();
        }
    }

    /**
     * The address is chosen from theme as described at the theme field; the intent is built in any
     * case but started only when an activity is given.
     */
    public static void openWebsite(Activity activityLocal) {
        String url;
        switch (theme) {
            case 0:
                url = "http://www.vendor-one.example/";
                break;
            case 1:
                url = "https://vendor-three.example/";
                break;
            case 2:
                url = "https://www.vendor-two.example/";
                break;
            default:
                url = "https://vendor-three.example/";
                break;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (activityLocal != null) {
            activityLocal.startActivity(browserIntent);
        }
    }

    public static void clearActive() {
        active = false;
    }

    public static void setPreviousActivity(Activity activity1) {
        previousActivity = activity1;
    }

    public static void setActivity(Activity activity1) {
        activity = activity1;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setBitmap(Bitmap bitmap1) {
        bitmap = bitmap1;
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void setButton(Button button1) {
        button = button1;
    }

    public static Button getButton() {
        return button;
    }

    public static void setLayout(LinearLayout layout1) {
        layout = layout1;
    }

    public static void setRelativeLayout(RelativeLayout relativeLayout1) {
        relativeLayout = relativeLayout1;
    }

    public static void setFaceBox(Rect rect) {
        faceBox = rect;
    }

    public static LinearLayout getLayout() {
        return layout;
    }

    public static LiveDetector getDetector() {
        return detector;
    }

    public static void setPreviewRect(Rect rect) {
        previewRect = rect;
    }

    public static Rect getPreviewRect() {
        return previewRect;
    }

    public static void setTextView(TextView tv) {
        textView = tv;
    }

    public static TextView getTextView() {
        return textView;
    }

    public static void setOvalView(OvalView view) {
        ovalView = view;
    }

    public static void setTextureView(AutoFitTextureView view) {
        textureView = view;
    }

    public static void setTimestamp(long time) {timestamp = time;}

    public static void setCamFace(camface camFace1) {
        camFace = camFace1;
    }

    public static camface getCamFace() {
        return camFace;
    }

    /**
     * Returns Object because the slot's type depends on useSecondFragment; callers must cast to
     * Camera1Fragment or Camera2Fragment to match the flag.
     */
    public static Object getCameraFragment() {
        if (!useSecondFragment) {
            return cameraFragment;
        } else {
            return altCameraFragment;
        }
    }

    public static void setDetector(LiveDetector detector1) {
        detector = detector1;
    }

    public static long getTimestamp() {
        return timestamp;
    }

    public static FaceVideoState getFaceVideoState() {
        return faceVideoState;
    }

    public static void setFaceVideoState(FaceVideoState state) {
        faceVideoState = state;
    }

    public static void setFaceResult(enmFaceResult result) {
        faceResult = result;
    }

    public static enmFaceResult getFaceResult() {
        return faceResult;
    }

    public static enmRecordeState getRecordState() {
        return recordState;
    }

    public static void setRecordState(enmRecordeState state) {
        recordState = state;
    }

    /**
     * Puts the record state back to First and, when an oval view is attached, calls its
     * getOvalSmall so the view matches the restart.
     */
    public static void resetRecordingState() {
        recordState = enmRecordeState.First;
        if (ovalView != null) {
            ovalView.getOvalSmall();
        }
    }

    /**
     * Casts to the type of the slot chosen by useSecondFragment; passing the other fragment type
     * throws ClassCastException.
     */
    public static void setCameraFragment(Object fragment) {
        if (!useSecondFragment) {
            cameraFragment = (Camera1Fragment) fragment;
        } else {
            altCameraFragment = (Camera2Fragment) fragment;
        }
    }

    // Stores the text and updates the label on the main thread
    public static void showText(final String message) {
        shownText = message;
        // Posting to the main looper lets camera or worker threads call this. textView is checked
        // only when the runnable runs, so a reset between posting and running skips the update
        // instead of failing.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                if (textView != null) {
                    getTextView().setText(message);
                }
            }
        });
    }

    /**
     * Needs setOvalView first, since ovalView is used without a null check.
     */
    public static void showLargeOval() {
        ovalView.getOvalLarge();
    }

    /**
     * Builds a new Rect from the view's layout bounds, which are relative to its parent; before
     * the first layout pass all four values are zero.
     */
    public static Rect getTextureRect() {
        return new Rect(textureView.getLeft(), textureView.getTop(), textureView.getRight(), textureView.getBottom());
    }

    public static void setLeftAndRightBitmaps(Bitmap left, Bitmap right) {
        leftBitmap = left;
        rightBitmap = right;
    }

    public static Bitmap getCapturedBitmap() {
        return capturedBitmap;
    }

    public static Bitmap getRightBitmap() {
        return rightBitmap;
    }

    /**
     * Stores a mutable copy in the same pixel config, so later changes to or recycling of the
     * caller's bitmap do not reach the stored one; null clears the field.
     */
    public static void setCapturedBitmap(Bitmap bitmap1) {
        capturedBitmap = bitmap1 != null ? bitmap1.copy(bitmap1.getConfig(), true) : null;
    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(int mode1) {
        mode = mode1;
    }

    public static LoadingDialog getListener() {
        return listener;
    }

    public static void setListener(LoadingDialog listener1) {
        listener = listener1;
    }

    public static void setLiveSdk(LiveSDK sdk) {
        liveSdk = sdk;
    }

    /**
     * Drops the previous copy, then copies the given stream's current bytes into a fresh stream.
     * Later writes to the caller's stream are not seen here, and a null argument leaves no stream
     * stored.
     */
    public static void setImageStream(ByteArrayOutputStream outputStream) {
        if (imageStream != null) {
            imageStream = null;
            System.gc();
        }

        if (outputStream != null) {
            imageStream = new ByteArrayOutputStream();
            byte[] buf = outputStream.toByteArray();
            imageStream.write(buf, 0, buf.length);

            try {
                imageStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static ByteArrayOutputStream getImageStream() {
        return imageStream;
    }

    public static LiveSDK getLiveSdk() {
        return liveSdk;
    }

    /**
     * Returns 0 to 9 inclusive, using a new Random each call.
     */
    public static int nextRandomDigit() {
        Random random = new Random();
        return random.nextInt(10);
    }

    /**
     * Same fixed name that getVideoFilePath appends to the directory.
     */
    public static String getVideoFileName() {
        return "A84P85.mp4";
    }

    /**
     * Builds the path in the app's external movies directory and adds a separator only when the
     * directory string lacks one. For example, a directory ending in Movies becomes Movies/
     * followed by the file name.
     */
    public static String getVideoFilePath() {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        String directory = contextWrapper.getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString();
        if (directory.length() > 0 && directory.charAt(directory.length() - 1) != '/') {
            directory = directory + "/";
        }
        return directory + "A84P85.mp4";
    }

    /**
     * Only reports existence; it does not check whether the path is a file or a directory.
     */
    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    private static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    // Reads the whole file and deletes it afterwards
    public static byte[] readFileBytes(String filePath) {
        // The buffer is sized from the file length before opening, so a missing file yields a
        // zero-length buffer, then FileNotFoundException and null. The file is deleted after a
        // successful read and after either failure, and try-with-resources closes the stream on
        // every path.
        File file = new File(filePath);
        byte[] data = new byte[(int) file.length()];

        try (BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file))) {
            bufferedInputStream.read(data, 0, data.length);
            deleteFile(filePath);
            return data;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            deleteFile(filePath);
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            deleteFile(filePath);
            return null;
        }
    }

    /**
     * Avoids repeating the manufacturer when the model already starts with it; the test is
     * case-sensitive. For example, manufacturer "abc" with model "abc x1" gives "Abc X1", while
     * "abc" with model "Z2" gives "Abc Z2" and leaves the model uncapitalised.
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Scans the public constants of Build.VERSION_CODES for one equal to the running SDK level and
     * uses its name. A later match overwrites an earlier one, and no match leaves that part empty.
     * Manufacturer, model, release and constant name are then joined with spaces and capitalised
     * as one string.
     */
    public static String getDeviceDescription() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        String apiVersion;
        Field[] fields = Build.VERSION_CODES.class.getFields();
        apiVersion = "";
        for (Field field : fields) {
            try {
                if (field.getInt(null) == Build.VERSION.SDK_INT) apiVersion = field.getName();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return capitalizeWords(manufacturer + " " + model + " " + version + " " + apiVersion);
    }

    /**
     * Uppercases the first letter at the start and after each whitespace character and leaves all
     * other characters unchanged. Non-letters do not use up the flag, so "9abc x" becomes "9Abc
     * X". A null or empty input is returned as it is.
     */
    private static String capitalizeWords(String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }

        char[] chars = input.toCharArray();
        StringBuilder result = new StringBuilder();
        boolean capitalizeNext = true;

        for (char c : chars) {
            if (capitalizeNext && Character.isLetter(c)) {
                result.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                result.append(c);
            }
        }

        return result.toString();
    }

    /**
     * Needs setActivity first; an empty package name is replaced by a fixed placeholder.
     */
    public static String getAppPackageName() {
        String packageName = activity.getPackageName();
        return packageName.length() != 0 ? packageName : "com.unknown.package";
    }

    /**
     * Considers only the mobile and Wi-Fi network types, so a device connected some other way
     * reports false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
    }

    /**
     * Collects the names of interfaces that are up and reports true only when one is named exactly
     * "tun0". If enumeration fails, the error is logged, the list stays empty and the result is
     * false.
     */
    public static boolean isVpnUsing() {
        List<String> list = new ArrayList<>();

        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp())
                    continue;

                list.add(networkInterface.getName());
            }
        } catch (Exception e) {
            Log.d("Err", "isVpnUsing Network List didn't received");
        }

        return list.contains("tun0");
    }

    /**
     * Looks up the interface named "wlan0" in any case and prints each hardware byte as two
     * uppercase hex digits followed by a colon. It then strips the final colon, so bytes 10 and 27
     * give "0A:1B". It returns an empty string when the interface or its address is missing or any
     * exception occurs.
     */
    public static String getWifiMacAddress() {
        try {
            String interfaceName = "wlan0";
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface networkInterface : interfaces) {
                if (!networkInterface.getName().equalsIgnoreCase(interfaceName))
                    continue;

                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null) {
                    return "";
                }

                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    builder.append(String.format("%02X:", b));
                }

                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }

                return builder.toString().toUpperCase();
            }
        } catch (Exception e) {
            return "";
        }

        return "";
    }

    // Looks up a resource id by reflection on the host app's R class
    public static int getResourceId(String typeName, String resourceName) {
        // Returns 0 when the R class, the nested type or the field cannot be found or read, so
        // callers must treat 0 as not found.
        int resourceId = 0;
        String packageName = context.getPackageName();

        try {
            Class<?>[] typeClasses = Class.forName(packageName + ".R").getClasses();
            Class<?> resourceType = null;

            for (int i = 0; i < typeClasses.length; i++) {
                // Nested class names take the form R$drawable, so the part after '$' is the type
                // name to match.
                String name = typeClasses[i].getName().split("\\$")[1];
                if (name.equals(typeName)) {
                    resourceType = typeClasses[i];
                    break;
                }
            }

            if (resourceType != null) {
                Field field = resourceType.getField(resourceName);
                resourceId = field.getInt(resourceType);
            }
        } catch (ClassNotFoundException | IllegalArgumentException | SecurityException | IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }

        return resourceId;
    }

    /**
     * Picks the glogo image for theme 0, plogo for theme 2 and flogo for any other theme, then
     * wraps the decoded bitmap with the given context's resources.
     */
    public static Drawable getLogoDrawable(Context ctx) {
        Resources res = ctx.getResources();
        Bitmap logoBitmap;

        if (theme == 0) {
            logoBitmap = BitmapFactory.decodeResource(ctx.getResources(), getResourceId("drawable", "glogo"));
        } else if (theme == 2) {
            logoBitmap = BitmapFactory.decodeResource(ctx.getResources(), getResourceId("drawable", "plogo"));
        } else {
            logoBitmap = BitmapFactory.decodeResource(ctx.getResources(), getResourceId("drawable", "flogo"));
        }

        return new BitmapDrawable(res, logoBitmap);
    }

    public static String getVersion() {
        return "1.0.1";
    }

    public enum enmliveness_Result {
        INITError,
        INTERNETError,
        VPNError,
        READYFORCHECK,
        CHECK_SUCCESS,
        CHECK_FAIL,
        CHECK_ERROR,
        SEND_ERROR,
        SEND_SUCCESS
    }

    public enum enmVoiceRecord {
        RecSuccess,
        RecError,
        RecTimeOut,
        RecIgnore
    }

    public enum enmFormName {
        frmEmpty,
        frmCard,
        frmLiveness,
        frmVoice,
        frmSelfie
    }

    public enum enmFaceResult {
        Success,
        Spoof,
        Ignore,
        Fail,
        FaceNotFind,
        moveCloser,
        moveFar,
        getFit,
        PosError,
        GazeError,
        FaceNotInRect,
        TimeOut
    }

    /**
     * Maps codes 100 to 107 and 200 to results; 102 and every unlisted code, such as 150, give
     * Ignore. Spoof, Fail and TimeOut are never returned here.
     */
    public static enmFaceResult getFaceResultFromCode(int code) {
        switch (code) {
            case 100:
                return enmFaceResult.PosError;
            case 101:
                return enmFaceResult.GazeError;
            case 102:
                return enmFaceResult.Ignore;
            case 103:
                return enmFaceResult.FaceNotInRect;
            case 104:
                return enmFaceResult.FaceNotFind;
            case 105:
                return enmFaceResult.moveCloser;
            case 106:
                return enmFaceResult.moveFar;
            case 107:
                return enmFaceResult.getFit;
            case 200:
                return enmFaceResult.Success;
            default:
                return enmFaceResult.Ignore;
        }
    }

    /**
     * First is the starting value, and reset and resetRecordingState restore it.
     */
    public enum enmRecordeState {
        First,mid,last,Error
    }

    /**
     * fvsZoom is the value that reset sets.
     */
    public enum FaceVideoState {
        fvsZoom,
        fvsSmile,
        fvsMoveUP,
        fvsMoveDown,
        fvsMoveLeft,
        fvsMoveRight
    }
}
