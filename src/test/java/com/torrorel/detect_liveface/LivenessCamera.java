package com.torrorel.detect_liveface;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torrorel.othertools.CameraHost;
import com.torrorel.othertools.PublicVals;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

/**
 * The device for the liveness screen under Robolectric, which has a camera2 device without frames
 * and a SurfaceView without a surface: a front camera whose frames the test hands to the app's
 * ImageReader (camera2) or preview callback (Camera1, through CameraHost), and a SurfaceView surface
 * that can be drawn on. Use with {@code @Config(shadows = {LivenessCamera.Frames.class,
 * LivenessCamera.Display.class})} plus CameraHost's shadows.
 */
public final class LivenessCamera {
    private LivenessCamera() {}

    /** The app's ImageReader: gets the frames the test shows. */
    @Implements(ImageReader.class)
    public static class Frames {
        static Frames current;
        @RealObject private ImageReader reader;
        private ImageReader.OnImageAvailableListener listener;
        private Handler handler;
        private byte[] frame;

        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected Surface getSurface() {
            return new Surface();
        }

        @Implementation
        protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener l, Handler h) {
            listener = l;
            handler = h;
            if (l != null) current = this;
            else if (current == this) current = null;
        }

        @Implementation
        protected Image acquireLatestImage() {
            final byte[] data = frame;
            frame = null;
            return data == null ? null : new Image() {
                @Override public int getFormat() { return ImageFormat.JPEG; }
                @Override public int getWidth() { return reader.getWidth(); }
                @Override public int getHeight() { return reader.getHeight(); }
                @Override public long getTimestamp() { return 0; }
                @Override public int getTransform() { return 0; }
                @Override public int getScalingMode() { return 0; }
                @Override public void close() {}
                @Override public Plane[] getPlanes() {
                    return new Plane[] {new Plane() {
                        @Override public int getRowStride() { return 0; }
                        @Override public int getPixelStride() { return 0; }
                        @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(data); }
                    }};
                }
            };
        }

        @Implementation
        protected void close() {
            setOnImageAvailableListener(null, null);
        }
    }

    /** A SurfaceView whose holder has a valid surface and gives canvases of the view's size. */
    @Implements(SurfaceView.class)
    public static class Display extends ShadowSurfaceView {
        @RealObject private SurfaceView view;
        private final Surface surface = new Surface() {
            @Override public boolean isValid() { return true; }
        };
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override public Surface getSurface() { return surface; }
            @Override public Canvas lockCanvas() { return lockCanvas(null); }
            @Override public Canvas lockCanvas(Rect dirty) {
                return new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** The phone's front camera, for camera2 and for Camera1. */
    public static void addFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(manager).addCamera("1", characteristics);
    }

    /**
     * The camera delivers a frame: as the JPEG of camera2's JPEG stream, or on Camera1 (phones
     * before Android 7) as NV21 preview data; the screen's handler runs when the main looper idles.
     */
    public static void show(BufferedImage frame) throws Exception {
        if (PublicVals.getUseCamea2()) {
            Frames f = Frames.current;
            f.frame = CameraHost.jpeg(frame);
            f.handler.post(() -> f.listener.onImageAvailable(f.reader));
        } else
            CameraHost.showFrame(frame);
        CameraHost.idle();
    }

    /**
     * A 1280x720 frame as the front sensor sees it (on its side and mirrored): a face of fw x fh
     * screen pixels whose centre is dx, dy from the centre, or none (fw 0); twice gives two faces.
     */
    public static BufferedImage frame(int fw, int fh, int dx, int dy, boolean twice) {
        // screen (portrait, u right, v down) to sensor: x = 1279 - v, y = 719 - u
        Rect face = new Rect(640 - dy - fh / 2, 360 - dx - fw / 2, 640 - dy + fh / 2, 360 - dx + fw / 2);
        BufferedImage im = CameraHost.scene(1280, 720, new Color(30, 40, 60), fw == 0 ? null : face, CameraHost.SKIN);
        if (twice) {
            java.awt.Graphics2D g = im.createGraphics();
            g.setColor(CameraHost.SKIN);
            g.fillOval(face.left, 20, face.width(), face.height() / 2);
            g.dispose();
        }
        return im;
    }
}
