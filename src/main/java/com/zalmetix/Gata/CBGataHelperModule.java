/*
 * A React Native bridge module, exposed to JavaScript as "LivenessModule", wraps one
 * IdentityVerificationSDK instance that is kept in a static field and shared by every instance of
 * the module. JavaScript configures the SDK through the setter methods, calls Init to bind it to
 * the current activity and the event listener, and then calls Start. The SDK reports back through
 * the listener, which turns results and upload states into the device events "onLivenessResult"
 * and "onSendDataState". The listener is passed to the SDK only in Init, so no events reach
 * JavaScript before Init has run.
 */
package com.zalmetix.Gata;

import android.graphics.Color;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.torrorel.sdk.IdentityVerificationSDK;
import com.torrorel.sdk.IdentityVerificationSDK_EventListener;
import com.torrorel.sdk.IdentityVerificationSDK_Interface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CBGataHelperModule extends ReactContextBaseJavaModule {

    private static IdentityVerificationSDK identityVerificationSDK;
    private static String SDKKey = "YOUR_SDK_KEY";

    /**
     * Turns SDK callbacks into strings and forwards them through ProcessResult or CallSendEvent,
     * which emit them on the JavaScript side.
     */
    private final IdentityVerificationSDK_EventListener identityVerificationSDK_EventListener = new IdentityVerificationSDK_EventListener() {

        @Override
        public void LiveSDK_onReadMRZ(enmResult result, String fields, String type, String label, String text, String box) {
        }

        @Override
        public void LiveSDK_onResult(enmResult result) {
            // Success and Back are sent as fixed words. Any other result sends the SDK's global
            // message, and only when that message is non-empty, so an empty message produces no
            // event at all.
            if (result == enmResult.Success)
                ProcessResult("Success");
            else if (result == enmResult.Back)
                ProcessResult("Back");
            else {
                // The anonymous listener reaches the shared SDK through the static getter rather
                // than through a module instance.
                String Message = CBGataHelperModule.getIdentityVerificationSDK().getGlobalMessage();
                if (Message.length() > 0)
                    ProcessResult(Message);
            }
        }

        @Override
        public void LiveSDK_onSendDataState(enmSendDataState state) {
            String strState;

            // The string chosen here is the exact payload of the event, so JavaScript listeners
            // must compare against these same spellings.
            switch (state) {
                case onStart:
                    strState = "Start";
                    break;
                case onFailure:
                    strState = "Failure";
                    break;
                case onFinish:
                    strState = "Finish";
                    break;
                case onSuccess:
                    strState = "Success:";
                    break;
                default:
                    strState = "start";
                    break;
            }
            CallSendEvent(strState);
        }
    };

    static IdentityVerificationSDK getIdentityVerificationSDK() {
        return identityVerificationSDK;
    }

    private ReactApplicationContext reactContext;

    public CBGataHelperModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // The SDK is created only by the first module constructed. Later instances reuse it, so
        // settings made through any instance stay in effect.
        if (identityVerificationSDK == null) {
            identityVerificationSDK = new IdentityVerificationSDK();
        }
    }

    /**
     * Emits on RCTDeviceEventEmitter, and JavaScript receives the string by subscribing to
     * "onSendDataState".
     */
    public void CallSendEvent(String EventData) {
        this.reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onSendDataState", EventData);
    }

    /*
     * This method dispatches the liveness result to JavaScript side.
     * @param     Result is :  Success, Back or the SDK's global message.
     * @return    void
     */
    public void ProcessResult(String Result) {
        this.reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onLivenessResult", Result);
    }

    /**
     * Needs a current activity, because only IOException is caught. It joins every line of the
     * asset string_gata.json with a leading space, so the lines "{" and "}" give " { }". If the
     * asset cannot be opened, the result is the empty string.
     */
    String ReadStringsFromAssets() {
        String text = "";
        BufferedReader reader = null;

        try {
            reader =
                    new BufferedReader(
                            new InputStreamReader(getCurrentActivity().getAssets().open("string_gata.json")));
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                text = text + " " + mLine;
            }

        } catch (IOException e) {
            // read errors leave the text collected so far
        } finally {
            // The reader is still null when open() failed, so there is nothing to close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return text;
    }

    @ReactMethod
    public void Init(String licenseSDKKey) {
        // Needs a current activity. The send dialog is turned off after Init has configured the
        // SDK.
        identityVerificationSDK.Init(getCurrentActivity(), SDKKey, identityVerificationSDK_EventListener);
        identityVerificationSDK.setShowSendDialog(false);
    }

    @ReactMethod
    public void addModule(String module) {
        // Adds the liveness-detection workflow to the SDK's module list, which clearModules
        // empties again.
        identityVerificationSDK.addModule(IdentityVerificationSDK_EventListener.Workflow.Liveness_Detect);
    }

    @ReactMethod
    public void Start() {
        identityVerificationSDK.Start();
    }

    @ReactMethod
    public void clearModules() {
        identityVerificationSDK.clearModules();

    }

    @ReactMethod
    public void sampleMethod(String stringArgument, int numberArgument, Callback callback) {
        // Echoes both arguments to the callback. For example, ("a", 3) gives "Received
        // numberArgument: 3 stringArgument: a".
        callback.invoke("Received numberArgument: " + numberArgument + " stringArgument: " + stringArgument);
    }

    @ReactMethod
    public void setAdditionalData(String key, String value) {
        // All headers are cleared before the new pair is added, so only the most recent key and
        // value remain. Calling this with key A and then with key B leaves only B.
        identityVerificationSDK.HTTP_Header_clearParams();
        identityVerificationSDK.HTTP_Header_addParam(key, value);
    }

    @ReactMethod
    public void setBackButtonTitle(String Title) {

    }

    @ReactMethod
    public void setBaseURL(String baseURL) {
        identityVerificationSDK.setBaseURL(baseURL);
    }

    @ReactMethod
    public void setCheckVPN(String check) {
        // Boolean.parseBoolean gives true only for "true", in any letter case. Any other text,
        // including null, gives false.
        identityVerificationSDK.setCheckVPN(Boolean.parseBoolean(check));
    }

    @ReactMethod
    public void setDoCheckGaze(String isGaze) {
        identityVerificationSDK.setDoCheckGaze(Boolean.parseBoolean(isGaze));
    }

    @ReactMethod
    public void setDoCheckPOS(String check) {
        identityVerificationSDK.setDoCheckPOS(Boolean.parseBoolean(check));
    }

    @ReactMethod
    public void setHintBoxColor(String color) {
        // The caller passes hex digits without the '#', so "00FFFF" becomes "#00FFFF".
        // Color.parseColor also accepts eight digits in AARRGGBB order and throws
        // IllegalArgumentException for anything it cannot parse.
        IdentityVerificationSDK_Interface.setHintBoxColor(Color.parseColor("#" + color));
    }

    @ReactMethod
    public void setLivenessHintBoxTitle(String Message1, String Message2) {

    }

    @ReactMethod
    public void setLivenessResultMessage(String LiveMessage, String NotLiveMessage, String FigureMessage, String FaceMessage,
                                         String EyeMessage, String DeviceMessage, String MouthMessage, String ErrorMessage) {
        // Loads the UI strings from the JSON asset through ReadStringsFromAssets and hands the
        // whole text to the SDK.
        IdentityVerificationSDK_Interface.setStrings(ReadStringsFromAssets());

    }

    /*
     * This method passes names of additional HTTP headers to the callback as an array.
     */
    @ReactMethod
    public void getNames(Callback responseCallback) {
        WritableArray returnValue = Arguments.createArray();
        String[] result = identityVerificationSDK.HTTP_Header_getNames();
        for (String name : result) {
            returnValue.pushString(name);
        }
        responseCallback.invoke(returnValue);
    }

    /*
     * This method passes values of additional HTTP headers to the callback as an array.
     */
    @ReactMethod
    public void getValues(Callback responseCallback) {
        WritableArray returnValue = Arguments.createArray();
        String[] result = identityVerificationSDK.HTTP_Header_getValues();
        for (String value : result) {
            returnValue.pushString(value);
        }
        responseCallback.invoke(returnValue);
    }

    /*
     * This method Sets the backgroundColor of RecordingButton
     * @param       BackgroundColor is color of background in Hex format (example : 00FFFF).
     * @return      void
     */
    @ReactMethod
    public void setRecordButtonBackgroundColor(String color) {
        IdentityVerificationSDK_Interface.setRecordButtonColor(Color.parseColor("#" + color));
    }

    @ReactMethod
    public void setRecordButtonText(String buttonText) {

    }

    @ReactMethod
    public void setUserID(String UserID) {
        identityVerificationSDK.setUserID(UserID);
    }

    @ReactMethod
    public void getAdditionalData(Callback responseCallback) {
        // The SDK's additional response headers are passed to the callback as returned, without
        // conversion.
        responseCallback.invoke(identityVerificationSDK.getHTTP_Response_Additional_Headers());
    }

    @Override
    public String getName() {
        // JavaScript finds this module under the name "LivenessModule", not under the class name.
        return "LivenessModule";
    }

}
