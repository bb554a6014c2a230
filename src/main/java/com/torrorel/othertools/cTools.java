package com.torrorel.othertools;

import android.app.Activity;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

public final class cTools
{
	/**
	 * Null until setBestPreviewSize runs.
	 */
	private static MyClassSize gSizeBestPreviewSize = null;

	/**
	 * Logging hooks with empty bodies; calls to them have no effect.
	 */
	public static void WriteLog(String s) {

	}
	public static void WriteLogException(Exception e, String tag) {

	}

	/**
	 * Any state not listed, including success, maps to "Success".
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
	
	public static MyClassSize GetCameraSize(Camera paramCamera)
	{
		Camera.Size localSize = paramCamera.getParameters().getPreviewSize();
		return new MyClassSize(localSize.width, localSize.height);
	}
	
	public static String GetPackageName(Activity paramActivity)
	{
		// Upper-cased, for example "com.example.app" becomes "COM.EXAMPLE.APP".
		return paramActivity.getApplicationContext().getPackageName().toUpperCase();
	}
	
	public static MyClassSize GetScreenSize(Activity paramActivity)
	{
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		paramActivity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		return new MyClassSize(localDisplayMetrics.widthPixels, localDisplayMetrics.heightPixels);
	}

	public static MyClassSize getBestPreviewSize()
	{
		return gSizeBestPreviewSize;
	}
	
	/**
	 * Picks the supported size whose width/height ratio is within 0.1 of paramInt1/paramInt2 and
	 * whose height is closest to paramInt2. Ties keep the earlier size because of ">=". For a
	 * 1280x720 target (ratio 1.778): 1280x720 beats 1920x1080, and 640x480 (ratio 1.333) is
	 * skipped. If no size fits the ratio, the closest height wins regardless of ratio. Returns
	 * null when the camera gives no list.
	 */
	public static MyClassSize getOptimalPictureSize(Camera paramCamera, int paramInt1, int paramInt2)
	{
		List<Camera.Size> localList = paramCamera.getParameters().getSupportedPictureSizes();
		double targetRatio = (double)paramInt1 / paramInt2;
		Camera.Size localObject = null;
		if (localList == null)
			return null;
		double minDiff = Double.MAX_VALUE;
		double minHeightDiff = Double.MAX_VALUE;
	    for (Camera.Size size : localList) {
	        double ratio = (double) size.width / size.height;
	        if ((Math.abs(ratio - targetRatio) > 0.1D) || (Math.abs(size.height - paramInt2) >= minHeightDiff))
	          continue;
	        minHeightDiff = Math.abs(size.height - paramInt2);
	    	localObject = size;
	      }
      // no size with a matching aspect ratio: fall back to the closest height
      if (localObject == null) {
         for (Camera.Size size : localList) {
             if (Math.abs(size.height - paramInt2) >= minDiff)
               	continue;
             minDiff = Math.abs(size.height - paramInt2);
             localObject = size;
        }
      }
      MyClassSize localMyClassSize = new MyClassSize(0, 0);
      localMyClassSize.setHeight(localObject.height);
      localMyClassSize.setWidth(localObject.width);
      return localMyClassSize;
    }
	
	/**
	 * Same selection rules as getOptimalPictureSize, applied to preview sizes.
	 */
	public static MyClassSize getOptimalPreviewSize(Camera paramCamera, int paramInt1, int paramInt2)
	{
		List<Camera.Size> localList = paramCamera.getParameters().getSupportedPreviewSizes();
		double targetRatio = (double)paramInt1 / (double)paramInt2;
		Camera.Size localObject = null;
		if (localList != null) {
			double minDiff = Double.MAX_VALUE;
			double minHeightDiff = Double.MAX_VALUE;
		    for (Camera.Size size : localList) {
		        double ratio = (double) size.width / size.height;
		        if ((Math.abs(ratio - targetRatio) > 0.1D) || (Math.abs(size.height - paramInt2) >= minHeightDiff))
		          continue;
		        minHeightDiff = Math.abs(size.height - paramInt2);
		    	localObject = size;
		      }
	      // no size with a matching aspect ratio: fall back to the closest height
	      if (localObject == null) {
	         for (Camera.Size size : localList) {
	             if (Math.abs(size.height - paramInt2) >= minDiff)
	               	continue;
	             minDiff = Math.abs(size.height - paramInt2);
	             localObject = size;
	        }
	      }
	      MyClassSize localMyClassSize = new MyClassSize(0, 0);
	      localMyClassSize.setHeight(localObject.height);
	      localMyClassSize.setWidth(localObject.width);
	      return localMyClassSize;
		}
		return null;
	}
	
	/**
	 * Targets 1280x720. With no supported-size list, it records 1280x720 as best without changing
	 * the camera parameters.
	 */
	public static void setBestPreviewSize(Camera paramCamera)
	{
		Camera.Parameters localParameters = paramCamera.getParameters();
		MyClassSize localMyClassSize = getOptimalPreviewSize(paramCamera, PublicVals.CwCamsize, PublicVals.ChCamsize);
		if (localMyClassSize != null)
		{
			gSizeBestPreviewSize = localMyClassSize;
			localParameters.setPreviewSize(localMyClassSize.getWidth(), localMyClassSize.getHeight());
			paramCamera.setParameters(localParameters);
			return;
		}
		gSizeBestPreviewSize = new MyClassSize(PublicVals.CwCamsize, PublicVals.ChCamsize);
	}
	
	public static void setPreviewSize(Camera paramCamera, int paramInt1, int paramInt2)
	{
		Camera.Parameters localParameters = paramCamera.getParameters();
		localParameters.setPreviewSize(paramInt1, paramInt2);
		paramCamera.setParameters(localParameters);
	}
}
