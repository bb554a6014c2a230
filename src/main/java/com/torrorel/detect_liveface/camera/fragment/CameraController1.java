/*
 * A fragment base that, once its view exists, picks and opens a camera, sizes the texture view to
 * the preview and starts the preview when the surface is ready. Each preview frame goes to
 * CameraFragmentUtils. The texture view and camera size are stored in PublicVals. After the first
 * layout, CameraFragmentUtils resets its values and computes its sizes from them. stopPreview only
 * halts frames; the camera is released in onDestroyView.
 */
package com.torrorel.detect_liveface.camera.fragment;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torrorel.detect_liveface.CameraFragmentUtils;
import com.torrorel.othertools.PublicVals;
import com.torrorel.othertools.cTools;

import java.io.IOException;

/**
 * Camera1 (android.hardware.Camera) base of FragmentController1. It opens the front camera, shows
 * the preview on the AutoFitTextureView named by getTextureResource and hands every NV21 preview
 * frame to CameraFragmentUtils.onPreviewFrame.
 */
public abstract class CameraController1 extends Fragment {
    private String gRationaleMessage;
    private AutoFitTextureView gTextureView;
    private Camera gCamera;
    /**
     * Stays -1 until onViewCreated picks a camera, and stays -1 when the device reports none, in
     * which case index 0 is tried.
     */
    private int gCameraId = -1;

    public abstract int getTextureResource();

    public void setRationaleMessage(String aMessage) {
        gRationaleMessage = aMessage;
    }

    /**
     * Opens the camera and registers its preview size before the first layout, so the oval is
     * computed with the camera size once the view is laid out.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gTextureView = view.findViewById(getTextureResource());
        PublicVals.setAutoFitTextureView(gTextureView);

        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first camera is kept as a fallback and any front camera replaces it, so the last
        // front camera in index order wins. With back camera 0 and front camera 1, gCameraId
        // becomes 1.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (gCameraId < 0 || info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                gCameraId = i;
        }
        try {
            // If opening throws, the rationale toast is shown and the method returns before any
            // listener is set. gCamera stays null, so startPreview and stopPreview do nothing.
            gCamera = Camera.open(gCameraId < 0 ? 0 : gCameraId);
        } catch (RuntimeException e) {
            Toast.makeText(getActivity(), gRationaleMessage, Toast.LENGTH_LONG).show();
            return;
        }
        // The preview size is set on the camera first, so the size PublicVals records is the size
        // the frames will have.
        cTools.setBestPreviewSize(gCamera);
        PublicVals.setCameraSize(PublicVals.GetCameraSize(gCamera));
        // Height and width are swapped because the landscape sensor frame is shown upright on a
        // portrait screen.
        gTextureView.setAspectRatio(PublicVals.getCameraSize().getHeight(), PublicVals.getCameraSize().getWidth());
        gCamera.setDisplayOrientation(getDisplayOrientation());
        gCamera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                CameraFragmentUtils.onPreviewFrame(data);
            }
        });

        // The surface may already exist; otherwise the listener below starts the preview when it
        // appears.
        if (gTextureView.isAvailable())
            startPreview(gTextureView.getSurfaceTexture());
        gTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                startPreview(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release its SurfaceTexture.
                stopPreview();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the reset runs only once, after the first
                // layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                CameraFragmentUtils.ResetValsFirst();
                CameraFragmentUtils.SetSmallSize();
            }
        });
    }

    /** The documented front-camera rule: the sensor turn plus the screen turn, mirrored. */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Falls back to camera 0, as the open call does.
        Camera.getCameraInfo(Math.max(gCameraId, 0), info);
        int degrees = 0;
        switch (requireActivity().getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // For a front sensor at 270 with no screen rotation: (360 - 270) % 360 = 90. For a back
        // sensor at 90 with rotation 90: (90 - 90 + 360) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            return (360 - (info.orientation + degrees) % 360) % 360;
        return (info.orientation - degrees + 360) % 360;
    }

    private void startPreview(SurfaceTexture surface) {
        if (gCamera == null)
            return;
        try {
            gCamera.setPreviewTexture(surface);
            gCamera.startPreview();
        } catch (IOException e) {
            Log.e("CameraController1", "preview", e);
        }
    }

    /**
     * Stops the preview and its frames; the camera is released with the view. Safe to call twice.
     */
    public void stopPreview() {
        if (gCamera == null)
            return;
        // The callback is removed before stopping, so no further frame reaches
        // CameraFragmentUtils.
        gCamera.setPreviewCallback(null);
        gCamera.stopPreview();
    }

    @Override
    public void onDestroyView() {
        // Nulling gCamera after release makes a later onDestroyView, startPreview or stopPreview
        // return without touching the released camera.
        if (gCamera != null) {
            stopPreview();
            gCamera.release();
            gCamera = null;
        }
        super.onDestroyView();
    }
}
