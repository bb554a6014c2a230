package com.torrorel.detect_mrz;

import android.content.Context;
import android.hardware.Camera;

import com.torrorel.detect_selfie.CameraSelfie;

// The MRZ screen's camera preview: the same view as the selfie screen's.
@SuppressWarnings("deprecation")
public class CameraPreviewMRZ extends CameraSelfie {
    public CameraPreviewMRZ(Context context, Camera camera, Camera.PreviewCallback previewCallback) {
        super(context, camera, previewCallback);
    }
}
