/*
 * Each time the surface is created, the camera is pointed at it, given the frame callback and
 * started. The display is not rotated, and surface changes and destruction are ignored, so
 * stopping and releasing the camera is left to its owner.
 */
package scanview;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera preview; once its surface exists the preview runs with the given callback.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera camera;
    private final Camera.PreviewCallback previewCallback;

    public CameraPreview(Activity activity, Camera camera, Camera.PreviewCallback previewCallback) {
        super(activity);
        this.camera = camera;
        this.previewCallback = previewCallback;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Any exception here, not only an I/O one, leaves the preview off without reaching the
        // caller.
        try {
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
        } catch (Exception e) {
            // The camera was already released.
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
