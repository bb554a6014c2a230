/*
 * Two static camera helpers: one picks a preview size by aspect ratio and height, the other turns
 * a rotation code and a front or back flag into degrees.
 */
package com.torrorel.detect_liveface.camera.util;

import android.util.Size;

public class CameraUtil {

    /**
     * Among sizes within 0.1 of the w/h ratio, keeps the one whose height is closest to h, and
     * ties keep the first. For 1280 by 720 (ratio 1.778), 640x480 (ratio 1.333) is skipped and
     * 1280x720 beats 1920x1080. A null or empty array gives null.
     */
    public static Size getOptimalPreviewSize(Size[] sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        if (sizes == null) {
            return null;
        }
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = h;

        for (Size size : sizes) {
            double ratio = (double) size.getWidth() / size.getHeight();
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.getHeight() - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.getHeight() - targetHeight);
            }
        }
        // If no size is close enough to the ratio, height alone decides.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.getHeight() - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.getHeight() - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * A code with no listed case, such as 1 for the back camera, gives 0.
     */
    public static int getOrientation(int degrees, boolean isFront){
        if(isFront) {
            switch (degrees) {
                case 0:
                    return 270;
                case 1:
                    return 180;
                case 2:
                    return 90;
            }
        }else {
            switch (degrees) {
                case 0:
                    return 90;
                case 2:
                    return 270;
                case 3:
                    return 180;
            }
        }
        return 0;
    }
}
