/*
 * Bridges React Native to the card scanner. scanCard keeps the caller's promise and opens
 * CameraScanner for a result under request code 2. The activity listener then settles that promise
 * from the returned card number and date. The promise field is the only state shared between the
 * call and the callback, and it is cleared once settled.
 */
package ir.lanbelio.creditreader;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

public class CardOcrModule extends ReactContextBaseJavaModule {
  private Promise mPickerPromise;

  private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
  private static final String E_FAILED_TO_SHOW_PICKER = "E_FAILED_TO_SHOW_PICKER";
  private static final String E_NO_IMAGE_DATA_FOUND = "E_NO_IMAGE_DATA_FOUND";
  private static final String E_PICKER_CANCELLED = "E_PICKER_CANCELLED";

  private final ReactApplicationContext reactContext;

  public CardOcrModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // Field initializers run right after super(), so the listener already exists when it is
    // registered here.
    reactContext.addActivityEventListener(mActivityEventListener);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "CardOcr";
  }

  @ReactMethod
  public  void initOCR(){
    // Runs the shared scanner's one-time start with the current activity; later calls do nothing.
    HelperClass.InitHelper(getCurrentActivity());
  }

  @ReactMethod
  public void scanCard(Promise promise) {
    Activity currentActivity = getCurrentActivity();

    if (currentActivity == null) {
      promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
      return;
    }

    // Store the promise to resolve/reject when picker returns data
    mPickerPromise = promise;

    try {
      Intent scannerIntent = new Intent(currentActivity,CameraScanner.class);
      initOCR();
      // Request code 2 must match the check in the result listener; an exception from initOCR or
      // the launch rejects the promise and clears it at once.
      currentActivity.startActivityForResult(scannerIntent, 2);
    } catch (Exception e) {
      mPickerPromise.reject(E_FAILED_TO_SHOW_PICKER, e);
      mPickerPromise = null;
    }
  }



  private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
      // Only a request code 2 result with a scan pending settles the promise. Other screens'
      // results, and a scan result with none pending (RnLanbelioOcr's uses 2 too), are left alone.
      if (requestCode != 2 || mPickerPromise == null)
        return;
      try {
        // The back key in CameraScanner cancels.
        if (resultCode == Activity.RESULT_CANCELED) {
          mPickerPromise.reject(E_PICKER_CANCELLED, "Scan card cancelled");
        } else if (requestCode == 2 && intent != null) {

          // CameraScanner finishes with result code 2, which is not RESULT_CANCELED, so a
          // completed scan lands here; for example, its extras pCardNumber and pDate become the
          // map {card, date}.
          WritableMap scanData = new WritableNativeMap();

          String cardNumber = intent.getStringExtra("pCardNumber");
          String date = intent.getStringExtra("pDate");

          scanData.putString("card", cardNumber);
          scanData.putString("date", date);
          mPickerPromise.resolve(scanData);
        }else{
          mPickerPromise.reject(E_PICKER_CANCELLED, "Could not get data");
        }

        // Clearing makes the guard ignore any further request code 2 result until scanCard runs
        // again.
        mPickerPromise = null;
      }
      catch ( Exception e ) {
        e.printStackTrace();
      }
    }
  };
}
