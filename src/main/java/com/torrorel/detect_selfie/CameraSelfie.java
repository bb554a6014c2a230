/*
 * Runs the camera's preview on this surface and hands each preview frame to the given callback.
 * The view registers itself for its own surface events: creation starts the preview, a change
 * restarts it, and destruction leaves the camera untouched.
 */
package com.torrorel.detect_selfie;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

// Shows the camera's preview; the activity that owns the camera opens and releases it.
@SuppressWarnings("deprecation")
public class CameraSelfie extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera mCamera;
    private final Camera.PreviewCallback mPreviewCallback;

    public CameraSelfie(Context context, Camera camera, Camera.PreviewCallback previewCallback) {
        super(context);
        mCamera = camera;
        mPreviewCallback = previewCallback;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A running preview is stopped before startPreview attaches the changed surface again.
        mCamera.stopPreview();
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            // Only the shown image is turned a quarter turn clockwise; frames passed to the
            // callback keep the sensor's orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
        } catch (IOException ignored) {
        }
    }
}
