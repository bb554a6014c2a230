/*
 * A Camera2 fragment base. onViewCreated picks the camera and a JPEG output size, records the size
 * in PublicVals and calls openCamera, which creates an ImageReader and opens the device
 * asynchronously. startPreview builds a repeating capture session and runs both when the device
 * opens and when the texture surface appears. Each JPEG from the reader is copied and passed to
 * CameraFragmentUtils. The liveness state is gIsRecording plus PublicVals' active-face flag.
 */
package com.torrorel.detect_liveface.camera.fragment;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torrorel.detect_liveface.CameraFragmentUtils;
import com.torrorel.detect_liveface.camera.util.CameraUtil;
import com.torrorel.othertools.MyClassSize;
import com.torrorel.othertools.PublicVals;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera2 base of FragmentController2. It opens the front camera, shows the preview on the
 * AutoFitTextureView named by getTextureResource and hands every frame, as the JPEG the camera
 * encodes, to CameraFragmentUtils.onPreviewFrame. "Recording" is the liveness check: the frames it
 * keeps become the video (Videorec), so nothing is recorded here. Camera callbacks run on the main
 * thread.
 */
public abstract class CameraController2 extends Fragment {
    private static final String TAG = "CameraController2";

    /**
     * Text of the toast shown when opening throws SecurityException; setRationaleMessage must be
     * called before onViewCreated for the toast to have text.
     */
    private String gRationaleMessage;
    private AutoFitTextureView gTextureView;
    private String gCameraId;
    private Size gPreviewSize;
    private CameraDevice gCameraDevice;
    private CameraCaptureSession gSession;
    private ImageReader gImageReader;
    /**
     * Only start/stopRecordingVideo change it, and isRecording reports it.
     */
    private boolean gIsRecording;
    /**
     * Reader, device and session callbacks are all posted here, so every field is touched from the
     * main thread.
     */
    private final Handler gHandler = new Handler(Looper.getMainLooper());

    /**
     * Every failure is only logged; no caller is told.
     */
    private final CameraListener gCameraListener = new CameraListener() {
        @Override
        public void onCameraException(CameraAccessException cameraAccess) {
            Log.e(TAG, "camera access", cameraAccess);
        }

        @Override
        public void onIOException(IOException ioException) {
            Log.e(TAG, "io", ioException);
        }

        @Override
        public void onInterruptedException(InterruptedException interruptedException) {
            Log.e(TAG, "interrupted", interruptedException);
        }

        @Override
        public void onConfigurationFailed() {
            Log.e(TAG, "capture session configuration failed");
        }

        @Override
        public void onNullPointerException(NullPointerException nullPointerException) {
            Log.e(TAG, "null", nullPointerException);
        }
    };

    public abstract int getTextureResource();

    public void setRationaleMessage(String aMessage) {
        gRationaleMessage = aMessage;
    }

    /**
     * Chooses the front camera and its frame size (landscape, nearest 1280x720) and registers them
     * before the first layout, so the oval is computed with the camera size once the view is laid
     * out.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gTextureView = view.findViewById(getTextureResource());
        PublicVals.setAutoFitTextureView(gTextureView);

        CameraManager manager = (CameraManager) requireActivity().getSystemService(android.content.Context.CAMERA_SERVICE);
        Size[] sizes = null;
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // The first listed id is kept as a fallback and any front id replaces it, so the
                // last front camera wins. sizes always belongs to the id finally kept.
                if (gCameraId == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)) {
                    gCameraId = id;
                    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    // JPEG output sizes are used because the ImageReader asks for JPEG. A missing
                    // map gives null, which is passed to getOptimalPreviewSize.
                    sizes = map == null ? null : map.getOutputSizes(ImageFormat.JPEG);
                }
            }
        } catch (CameraAccessException e) {
            gCameraListener.onCameraException(e);
        }
        // With no id (an empty list, or an access error before any id is read), no listener,
        // layout callback or camera is set up.
        if (gCameraId == null)
            return;
        // When no size comes back, 1280x720 is used whether or not the camera lists it.
        gPreviewSize = CameraUtil.getOptimalPreviewSize(sizes, 1280, 720);
        if (gPreviewSize == null)
            gPreviewSize = new Size(1280, 720);
        PublicVals.setCameraSize(new MyClassSize(gPreviewSize.getWidth(), gPreviewSize.getHeight()));
        // portrait screen: the landscape frame stands on its side
        gTextureView.setAspectRatio(gPreviewSize.getHeight(), gPreviewSize.getWidth());

        // The listener only starts the preview. Destroying the surface leaves the session as it is
        // until closeCamera.
        gTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                startPreview();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                CameraFragmentUtils.ResetValsFirst();
                CameraFragmentUtils.SetSmallSize();
            }
        });

        // Runs last, because openCamera sizes the ImageReader from gPreviewSize.
        openCamera();
    }

    @Override
    public void onDestroyView() {
        closeCamera();
        super.onDestroyView();
    }

    private void openCamera() {
        // maxImages 2 bounds how many frames the reader holds at once.
        gImageReader = ImageReader.newInstance(gPreviewSize.getWidth(), gPreviewSize.getHeight(), ImageFormat.JPEG, 2);
        gImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // acquireLatestImage drops any older queued frame, so only the newest is passed
                // on; null means nothing new.
                Image image = reader.acquireLatestImage();
                if (image == null)
                    return;
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                // A JPEG image has one plane with the encoded bytes. They are copied so the image
                // can be closed, returning its buffer to the reader, before the frame is
                // processed.
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                image.close();
                CameraFragmentUtils.onPreviewFrame(bytes);
            }
        }, gHandler);
        try {
            CameraManager manager = (CameraManager) requireActivity().getSystemService(android.content.Context.CAMERA_SERVICE);
            // onOpened arrives later on gHandler, and startPreview does nothing until it has set
            // gCameraDevice.
            manager.openCamera(gCameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    gCameraDevice = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // Closing and clearing the device makes later startPreview calls return early.
                    camera.close();
                    gCameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    gCameraDevice = null;
                }
            }, gHandler);
        } catch (CameraAccessException e) {
            gCameraListener.onCameraException(e);
        } catch (SecurityException e) {
            // A missing camera permission arrives as SecurityException and is reported with the
            // rationale toast.
            Toast.makeText(getActivity(), gRationaleMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * (Re)creates the capture session: frames always go to the ImageReader, and to the preview
     * once the TextureView has its surface.
     */
    private void startPreview() {
        if (gCameraDevice == null)
            return;
        try {
            // Each call lists every target again, so an old session is replaced rather than
            // extended. If the device opens first, the session has only the reader; once the
            // surface appears, it is rebuilt with reader and preview.
            if (gSession != null) {
                gSession.close();
                gSession = null;
            }
            final List<Surface> surfaces = new ArrayList<>();
            surfaces.add(gImageReader.getSurface());
            if (gTextureView.isAvailable()) {
                SurfaceTexture texture = gTextureView.getSurfaceTexture();
                // The preview buffer gets the same size as the reader's frames.
                texture.setDefaultBufferSize(gPreviewSize.getWidth(), gPreviewSize.getHeight());
                surfaces.add(new Surface(texture));
            }
            final CaptureRequest.Builder builder = gCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            for (Surface surface : surfaces)
                builder.addTarget(surface);
            gCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // If the device was closed while the session was being configured, the new
                    // session is not kept.
                    if (gCameraDevice == null)
                        return;
                    gSession = session;
                    try {
                        // The request repeats with no capture callback, so frames arrive only
                        // through the reader and the texture.
                        session.setRepeatingRequest(builder.build(), null, gHandler);
                    } catch (CameraAccessException e) {
                        gCameraListener.onCameraException(e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    gCameraListener.onConfigurationFailed();
                }
            }, gHandler);
        } catch (CameraAccessException e) {
            gCameraListener.onCameraException(e);
        }
    }

    /**
     * Each object is nulled after closing, so a second call does nothing and a later startPreview
     * returns early.
     */
    private void closeCamera() {
        if (gSession != null) {
            gSession.close();
            gSession = null;
        }
        if (gCameraDevice != null) {
            gCameraDevice.close();
            gCameraDevice = null;
        }
        if (gImageReader != null) {
            gImageReader.close();
            gImageReader = null;
        }
    }

    public boolean isRecording() {
        return gIsRecording;
    }

    /**
     * Starts the liveness check on the frames, as CameraFragmentUtils.InitForStartRecording does for
     * Camera1.
     */
    public void startRecordingVideo() {
        // The flag is set before InitForStartRecording runs, so isRecording is already true during
        // it.
        gIsRecording = true;
        CameraFragmentUtils.InitForStartRecording();
    }

    public void stopRecordingVideo() {
        stopRecordingVideo(false);
    }

    /**
     * Stops the check; with aCloseCamera the camera is closed too. Safe when nothing runs.
     */
    public void stopRecordingVideo(boolean aCloseCamera) {
        gIsRecording = false;
        // Also turns off PublicVals' active face flag.
        PublicVals.setActiveFaceDetect(false);
        // Without aCloseCamera the session keeps running and frames keep reaching
        // CameraFragmentUtils.
        if (aCloseCamera)
            closeCamera();
    }
}
