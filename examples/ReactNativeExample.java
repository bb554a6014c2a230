import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Looper;

import cardscan.CardCamera;
import cardscan.ShadowYuvImageJpeg;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.dranolor.RnLanbelioOcrPackage;
import com.zalmetix.Package;

import ir.lanbelio.creditreader.CardOcrPackage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import playservices.ShadowSmsRetriever;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plays React Native's part for the SDK's React Native modules: makes the React context with a
 * current activity, takes the modules from com.zalmetix.Package, CardOcrPackage and
 * RnLanbelioOcrPackage, calls the
 * methods given in -Dcalls (Module.method(args as JSON); separated by ';'; the promise or callback
 * is added by the host), delivers activity results to the context as ReactActivity does, and
 * prints every promise, callback and event. The OTP app (com.mmd.bankotp) is installed and answers
 * with -Dotp (default 482913); any other activity started for a result is cancelled, as if the
 * user went back. Play services' SMS User Consent is the stand-in in stubs/playservices: an SMS from
 * +989351112233 with the text of -Dsms (default "Your code is 482913") arrives, a request it does not
 * match times out, and the user allows the consent screen. The card scanner screens' camera shows a
 * card with the number -Dcard and the date -Ddate (CardCamera); the scanner reads it with the card
 * OCR models' stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowYuvImageJpeg.class, ShadowSmsRetriever.class})
public class ReactNativeExample {
  private static final String OTP_PACKAGE = "com.mmd.bankotp";
  private static final String CARD = System.getProperty("card", "6037991847052630");
  private static final String DATE = System.getProperty("date", "1405/08");
  private static final String SMS_SENDER = "+989351112233";
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
  private volatile boolean settled;

  @Test
  public void run() throws Exception {
    reactContext.onHostResume(activity);
    reactContext.setEventEmitter((name, data) -> System.out.println("  event " + name + ": " + data));
    installOtpApp();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

    Map<String, NativeModule> modules = new LinkedHashMap<>();
    for (ReactPackage reactPackage : Arrays.asList(new Package(), new CardOcrPackage(), new RnLanbelioOcrPackage())) {
      for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
        modules.put(module.getName(), module);
      }
    }
    System.out.println("modules: " + modules.keySet());

    for (String call : System.getProperty("calls", "").split(";")) {
      if (!call.isBlank()) {
        call(modules, call.trim());
      }
    }
  }

  private void call(Map<String, NativeModule> modules, String call) throws Exception {
    System.out.println(call);
    int open = call.indexOf('(');
    String[] target = call.substring(0, open).split("\\.");
    JSONArray args = new JSONArray("[" + call.substring(open + 1, call.lastIndexOf(')')) + "]");
    NativeModule module = modules.get(target[0]);
    Method method = null;
    for (Method m : module.getClass().getMethods()) {
      if (m.getName().equals(target[1]) && m.isAnnotationPresent(ReactMethod.class)) {
        method = m;
      }
    }
    Class<?>[] types = method.getParameterTypes();
    Object[] values = new Object[types.length];
    boolean waits = false;
    for (int i = 0; i < types.length; i++) {
      if (types[i] == Promise.class) {
        values[i] = new PrintingPromise();
        waits = true;
      } else if (types[i] == Callback.class) {
        values[i] = (Callback) results -> {
          System.out.println("  callback: " + Arrays.deepToString(results));
          settled = true;
        };
        waits = true;
      } else {
        values[i] = fromJson(args.opt(i), types[i]);
      }
    }

    settled = false;
    try {
      method.invoke(module, values);
    } catch (InvocationTargetException e) {
      System.out.println("  threw " + e.getCause());
      return;
    }
    // Runs the main thread and answers started activities until the call settles or 10 s pass.
    for (int i = 0; i < (waits ? 100 : 1) && !settled; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
      if (started != null) {
        answer(started);
      }
      // The SMS reaches the device; a consent request it does not match runs out its five minutes.
      if (!ShadowSmsRetriever.smsArrives(reactContext, SMS_SENDER, System.getProperty("sms", "Your code is 482913"))) {
        ShadowSmsRetriever.timeOut(reactContext);
      }
      if (!settled && waits) {
        Thread.sleep(100);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
    if (waits && !settled) {
      System.out.println("  still pending");
    }
  }

  /** The other app's (or screen's) answer, handed to React Native's activity result dispatch. */
  private void answer(ShadowActivity.IntentForResult started) throws InterruptedException {
    System.out.println("  activity started for result " + started.requestCode + ": " + started.intent);
    Intent data = null;
    int resultCode = Activity.RESULT_CANCELED;
    String screen = started.intent.getComponent() == null ? "" : started.intent.getComponent().getClassName();
    if (screen.equals(ir.lanbelio.creditreader.CameraScanner.class.getName())) {
      Activity scanner = Robolectric.buildActivity(ir.lanbelio.creditreader.CameraScanner.class, started.intent).setup().get();
      CardCamera.showCardUntilFinished(scanner, (Camera) ReflectionHelpers.getField(scanner, "mCamera"), CARD, DATE);
      resultCode = shadowOf(scanner).getResultCode();
      data = shadowOf(scanner).getResultIntent();
    } else if (screen.equals(com.dranolor.CameraScanner.class.getName())) {
      Activity scanner = Robolectric.buildActivity(com.dranolor.CameraScanner.class, started.intent).setup().get();
      CardCamera.showCardUntilFinished(scanner, (Camera) ReflectionHelpers.getField(scanner, "camera"), CARD, DATE);
      resultCode = shadowOf(scanner).getResultCode();
      data = shadowOf(scanner).getResultIntent();
    } else if (ShadowSmsRetriever.CONSENT_SCREEN.equals(started.intent.getComponent())) {
      resultCode = Activity.RESULT_OK;
      data = ShadowSmsRetriever.consentResult(started.intent, true);
    } else if (started.intent.getComponent() != null && OTP_PACKAGE.equals(started.intent.getComponent().getPackageName())) {
      resultCode = Activity.RESULT_OK;
      data = new Intent().putExtra("OTP", System.getProperty("otp", "482913"));
    }
    System.out.println("  result " + resultCode + (data == null ? "" : " " + data.getExtras()));
    reactContext.onActivityResult(activity, started.requestCode, resultCode, data);
  }

  private void installOtpApp() {
    ComponentName main = new ComponentName(OTP_PACKAGE, OTP_PACKAGE + ".MainActivity");
    ShadowPackageManager packageManager = shadowOf(reactContext.getPackageManager());
    packageManager.addActivityIfNotPresent(main);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    packageManager.addIntentFilterForActivity(main, launcher);
  }

  private static Object fromJson(Object value, Class<?> type) throws Exception {
    if (value == null || value == JSONObject.NULL) {
      return null;
    } else if (type == int.class) {
      return ((Number) value).intValue();
    } else if (type == double.class) {
      return ((Number) value).doubleValue();
    } else if (type == boolean.class) {
      return value;
    } else if (value instanceof JSONObject) {
      JSONObject object = (JSONObject) value;
      WritableNativeMap map = new WritableNativeMap();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, object.get(key) == JSONObject.NULL ? null : object.get(key));
      }
      return map;
    }
    return value.toString();
  }

  private class PrintingPromise implements Promise {
    @Override
    public void resolve(Object value) {
      System.out.println("  resolved: " + value);
      settled = true;
    }

    @Override
    public void reject(String code, String message) {
      System.out.println("  rejected: " + code + " " + message);
      settled = true;
    }

    @Override
    public void reject(String code, Throwable throwable) {
      reject(code, String.valueOf(throwable));
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
      reject(code, message);
    }
  }
}
