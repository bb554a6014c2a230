/*
 * Static helpers that read the camera preview size and the display size as FrameSize values, give
 * the upper-cased package name, and pass exceptions to a shared TagLogger.
 */
package cardscan;

import android.app.Activity;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

abstract class ActivityUtils {
	private static final TagLogger logger = new TagLogger();


	public static FrameSize getPreviewSize(Camera camera) {
		Camera.Size s = camera.getParameters().getPreviewSize();
		return new FrameSize(s.width, s.height);
	}

	public static String getPackageName(Activity activity) {
		// The name is upper-cased, so a.b.c gives A.B.C.
		return activity.getApplicationContext().getPackageName().toUpperCase();
	}

	public static FrameSize getDisplaySize(Activity activity) {
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// heightPixels goes in first and widthPixels second, the reverse of the DisplayMetrics
		// order.
		return new FrameSize(metrics.heightPixels, metrics.widthPixels);
	}

	public static void showError(Activity activity, String message) {

	}

	public static void logMessage(String info) {

	}

	public static void logError(Exception e, String message) {
		logger.log(e, message);
	}
}
