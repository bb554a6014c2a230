/*
 * Connects a React Native app to a liveness-detection SDK. JavaScript calls the @ReactMethod
 * entries to initialize the shared liveSDK instance and start a liveness or selfie-liveness scan.
 * The SDK reports back through gPresentid_EventListener, which both init methods hand to it. That
 * listener turns each result or upload state into a string and emits it to JavaScript as an
 * "onLivenessResult" or "onSendDataState" device event.
 */
package io.zallato;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.quadatix.sdk.LiveSDK;
import com.quadatix.sdk.LiveSDK_EventListener;

public class CBGataHelperModule extends ReactContextBaseJavaModule {

  private final ReactApplicationContext reactContext;
  LiveSDK liveSDK = new LiveSDK();

  public CBGataHelperModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    // JavaScript reaches this module under this name, as NativeModules.CBGataHelper.
    return "CBGataHelper";
  }


  /**
   * JavaScript code that subscribes to "onLivenessResult" on the device event emitter receives the
   * result string built in onResult.
   */
  public void ProcessResult(String result) {
    this.reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit("onLivenessResult", result);
  }

  /**
   * Carries the upload-state strings from onSendDataState to "onSendDataState" subscribers.
   */
  public void CallSendEvent(String result) {
    this.reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
      .emit("onSendDataState", result);
  }


  @ReactMethod
  public void sampleMethod(String stringArgument, int numberArgument, Callback callback) {
    // Echoes both arguments back through the callback, for example "Received numberArgument: 5
    // stringArgument: abc".
    callback.invoke("Received numberArgument: " + numberArgument + " stringArgument: " + stringArgument);
  }

  @ReactMethod
  public void gataInitSDK(String key1, String key2) {
    // Passing gPresentid_EventListener here routes later SDK results from gataBeginScan and
    // gataBeginScanSelfie to ProcessResult and CallSendEvent.
    liveSDK.Init(getCurrentActivity(), key1, key2 , gPresentid_EventListener);
    LiveSDK.setEngineMODE(3);
  }

  @ReactMethod
  public void gataInitSDKex(String key1, String key2,String key3, String key4, String key5, String key6, String key7 ) {
    liveSDK.Init(getCurrentActivity(),
      key1, key2 , gPresentid_EventListener,
      key3,key4,key5,key6,key7);
    LiveSDK.setEngineMODE(3);
  }

  @ReactMethod
  public void gataBeginScan(String key1, String key2, String key3, String key4) {

    // Both scan methods use the same liveSDK instance that the init methods set up, and differ
    // only in the wizard form they pass.
    liveSDK.Start(LiveSDK_EventListener.enmWizardForms.frmLiveness, key1, key2, key3, key4);
  }

  @ReactMethod
  public void gataBeginScanSelfie(String key1, String key2, String key3, String key4) {
    liveSDK.Start(LiveSDK_EventListener.enmWizardForms.frmSelfieLiveness, key1, key2, key3, key4);
  }


  /**
   * Created during field initialization, before the constructor body runs. Its callbacks call the
   * outer module's emit methods.
   */
  private final LiveSDK_EventListener gPresentid_EventListener = new LiveSDK_EventListener() {
    @Override
    public void onResult(enmResult value) {
      // Any result not matched by either switch below is reported as "Fail".
      String returncode = "Fail";
      switch (value) {
        case Success:
          returncode = "Success";
          break;
        case Back:

          returncode = "Back";
          break;
        case FaceVerification_BelongDifferentPerson:
          returncode = "FaceVerification_BelongDifferentPerson";
          break;
        case FaceVerification_BelongSamePerson:
          returncode = "FaceVerification_BelongSamePerson";
          break;
        case FaceVerification_FaceNotFound1:
          returncode = "FaceVerification_FaceNotFound1";
          break;
        case FaceVerification_FaceNotFound2:
          returncode = "FaceVerification_FaceNotFound2";
          break;
        // Two SDK values collapse into one string, so JavaScript cannot tell them apart.
        case FaceVerification_NotVERIFY:
        case FaceVerifyError:
          returncode = "FaceVerification_NotVERIFY";
          break;
        case FaceVerification_VerifySuccess:
          returncode = "FaceVerification_VerifySuccess";
          break;
      }

      // 顯示錯誤訊息.
      switch (value) {
        case INTERNETError:
          returncode = "INTERNETError";
          break;
        case SendError:
          returncode = "SendError";
          break;
        case VPNError:
          returncode = "VPNError";
          break;
        case Error:
          returncode = "Error";
          break;
        case FaceNotFind:
          returncode = "FaceNotFind";
          break;
        case TimeOut:
          returncode = "TimeOut";
          break;
      }
      if (returncode.length() > 0) {
        ProcessResult(returncode);
      }
    }

    @Override
    public void onSendDataState(enmSendDataState sendDataState) {
      // JavaScript listeners must compare against these exact strings, including the trailing
      // colon in "Success:", and against "start" for unmatched states.
      String stateStr = "start";
      switch (sendDataState) {
        case onStart:
          stateStr = "Start";
          break;
        case onFailure:
          stateStr = "Failure";
          break;
        case onFinish:
          stateStr = "Finish";
          break;
        case onSuccess:
          stateStr = "Success:";
          break;
      }
      CallSendEvent(stateStr);
    }
  };
}
