/*
 * Camera and display helpers used by the capture screens. They turn an enum face result into
 * display text, read preview and screen sizes, and choose the supported picture or preview size
 * that best fits a target. setBestPreviewSize picks a preview size for the fixed target in
 * PublicVals and applies it to the camera. It also caches the size in a static field that
 * getBestPreviewSize returns later.
 */
package com.torrorel.othertools;

import android.app.Activity;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

public final class cTools
{
	/**
	 * Holds the preview size chosen by setBestPreviewSize. It is null until that method runs once.
	 */
	private static MyClassSize gSizeBestPreviewSize = null;

	public static void WriteLog(String s) {

	}
	public static void WriteLogException(Exception e, String tag) {

	}

	/**
	 * Any value without its own case, such as a success state, maps to "Success". A null argument
	 * throws NullPointerException at the switch.
	 */
	public static String ErrToStr(PublicVals.enmFaceResult currentFaceState)
	{
		String errString ="Success";
        switch(currentFaceState) {
        case FaceNotInRect:
            errString ="Face Not In Rect";
            break;
        case FaceNotFind:
            errString ="Face Not Found";
            break;
        case PosError:
            errString = "Pos Error";
            break;
        case GazeError:
            errString = "Gaze Error";
            break;
        case TimeOut:
            errString = "Time Out";
            break;
        case moveCloser:
            errString = "Move Closer";
            break;
        case moveFar:
            errString = "Move Far";
            break;
        case getFit:
            errString = "Get Fit";
            break;
        case Fail:
            errString = "Fail";
            break;
        default:
        break;
    }
		return errString;
	}
	
	public static MyClassSize GetCameraSize(Camera camera)
	{
		Camera.Size previewSize = camera.getParameters().getPreviewSize();
		return new MyClassSize(previewSize.width, previewSize.height);
	}
	
	public static String GetPackageName(Activity activity)
	{
		// The package name in upper case, for example "COM.EXAMPLE.APP".
		return activity.getApplicationContext().getPackageName().toUpperCase();
	}
	
	public static MyClassSize GetScreenSize(Activity activity)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// widthPixels and heightPixels describe the default display as its current rotation
		// reports them.
		return new MyClassSize(metrics.widthPixels, metrics.heightPixels);
	}

	public static MyClassSize getBestPreviewSize()
	{
		return gSizeBestPreviewSize;
	}
	
	/**
	 * Picks the supported size whose width/height ratio is within 0.1 of targetWidth/targetHeight and
	 * whose height is closest to targetHeight. Ties keep the earlier size because of ">=". For a
	 * 1280x720 target (ratio 1.778): 1280x720 beats 1920x1080, and 640x480 (ratio 1.333) is
	 * skipped. If no size fits the ratio, the closest height wins regardless of ratio. Returns
	 * null when the camera gives no list.
	 */
	public static MyClassSize getOptimalPictureSize(Camera camera, int targetWidth, int targetHeight)
	{
		List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
		double targetRatio = (double)targetWidth / targetHeight;
		Camera.Size bestSize = null;
		if (sizes == null)
			return null;
		double minDiff = Double.MAX_VALUE;
		double minHeightDiff = Double.MAX_VALUE;
	    for (Camera.Size size : sizes) {
	        double ratio = (double) size.width / size.height;
	        if ((Math.abs(ratio - targetRatio) > 0.1D) || (Math.abs(size.height - targetHeight) >= minHeightDiff))
	          continue;
	        minHeightDiff = Math.abs(size.height - targetHeight);
	    	bestSize = size;
	      }
      // no size with a matching aspect ratio: fall back to the closest height
      if (bestSize == null) {
         for (Camera.Size size : sizes) {
             if (Math.abs(size.height - targetHeight) >= minDiff)
               	continue;
             minDiff = Math.abs(size.height - targetHeight);
             bestSize = size;
        }
      }
      MyClassSize optimalSize = new MyClassSize(0, 0);
      optimalSize.setHeight(bestSize.height);
      optimalSize.setWidth(bestSize.width);
      return optimalSize;
    }
	
	/**
	 * Works like getOptimalPictureSize, but over the supported preview sizes. For a 640x480 target
	 * (ratio 1.333) with sizes 1280x720, 800x600 and 640x480: 1280x720 (ratio 1.778) is skipped,
	 * 800x600 is kept with a height difference of 120, then 640x480 replaces it with a difference
	 * of 0. Returns null when the camera gives no list.
	 */
	public static MyClassSize getOptimalPreviewSize(Camera camera, int targetWidth, int targetHeight)
	{
		List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
		double targetRatio = (double)targetWidth / targetHeight;
		Camera.Size bestSize = null;
		if (sizes != null) {
			double minDiff = Double.MAX_VALUE;
			double minHeightDiff = Double.MAX_VALUE;
		    for (Camera.Size size : sizes) {
		        double ratio = (double) size.width / size.height;
		        if ((Math.abs(ratio - targetRatio) > 0.1D) || (Math.abs(size.height - targetHeight) >= minHeightDiff))
		          continue;
		        minHeightDiff = Math.abs(size.height - targetHeight);
		    	bestSize = size;
		      }
	      // no size with a matching aspect ratio: fall back to the closest height
	      if (bestSize == null) {
	         // The fallback ignores the ratio. For a 720x720 target (ratio 1.0), neither 1280x720
	         // nor 640x480 is within 0.1, so 1280x720 wins with a height difference of 0.
	         for (Camera.Size size : sizes) {
	             if (Math.abs(size.height - targetHeight) >= minDiff)
	               	continue;
	             minDiff = Math.abs(size.height - targetHeight);
	             bestSize = size;
	        }
	      }
	      MyClassSize optimalSize = new MyClassSize(0, 0);
	      optimalSize.setHeight(bestSize.height);
	      optimalSize.setWidth(bestSize.width);
	      return optimalSize;
		}
		return null;
	}
	
	/**
	 * Targets PublicVals.CwCamsize by PublicVals.ChCamsize. When a size is found, it is cached and
	 * written back through setParameters, because changes to a Parameters object reach the camera
	 * only that way.
	 */
	public static void setBestPreviewSize(Camera camera)
	{
		Camera.Parameters parameters = camera.getParameters();
		MyClassSize bestPreviewSize = getOptimalPreviewSize(camera, PublicVals.CwCamsize, PublicVals.ChCamsize);
		if (bestPreviewSize != null)
		{
			gSizeBestPreviewSize = bestPreviewSize;
			parameters.setPreviewSize(bestPreviewSize.getWidth(), bestPreviewSize.getHeight());
			camera.setParameters(parameters);
			return;
		}
		// With no supported list, the camera is left unchanged, but the target size is still
		// cached so getBestPreviewSize returns a value.
		gSizeBestPreviewSize = new MyClassSize(PublicVals.CwCamsize, PublicVals.ChCamsize);
	}
	
	/**
	 * Uses the same get, modify and set steps on the Parameters object, with no check that the
	 * camera supports the size.
	 */
	public static void setPreviewSize(Camera camera, int width, int height)
	{
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(width, height);
		camera.setParameters(parameters);
	}
}
