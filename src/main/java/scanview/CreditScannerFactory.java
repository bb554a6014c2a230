package scanview;

import android.app.Activity;
import android.hardware.Camera;

import cardscan.CardScanner;

/**
 * Makes a started card scanner attached to the activity (its listener) and the camera.
 */
public class CreditScannerFactory {

    public static CardScanner create(Activity activity, Camera camera) {
        CardScanner scanner = new CardScanner();
        scanner.start(activity, false);
        scanner.init(activity, camera);
        return scanner;
    }
}
