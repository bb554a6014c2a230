package com.torrorel.detect_cardface;

import android.content.Context;
import android.hardware.Camera;

import com.torrorel.detect_selfie.CameraSelfie;

// The card screen's camera preview: the same view as the selfie screen's.
@SuppressWarnings("deprecation")
public class CameraCardScanner extends CameraSelfie {
    public CameraCardScanner(Context context, Camera camera, Camera.PreviewCallback previewCallback) {
        super(context, camera, previewCallback);
    }
}
